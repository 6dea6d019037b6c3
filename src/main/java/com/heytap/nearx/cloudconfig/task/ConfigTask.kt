/*
 * Tracks one config download attempt and listens to both the download and the unpack phase.
 * setStatus and reportError pass into the same report and onException paths, so both phases update
 * one shared errorCode, errorMessage and isSuccess. Progress steps go to the reporter, while
 * failures go only to the log. getStatMap reads that state at the moment it is called.
 */
package com.heytap.nearx.cloudconfig.task

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.core.ConfigReporter
import com.heytap.nearx.cloudconfig.listener.ConfigListener
import com.heytap.nearx.cloudconfig.listener.DownloadListener

/**
 * Follows one config's download and unpacking: each step goes to the config's trace (loading
 * progress, then "updated" with the stored path once ready); a failure keeps its code and
 * message. [getStatMap] gives the statistics of the attempt.
 */
class ConfigTask private constructor(
    private val productType: Int,
    private val productId: String,
    private val configCode: String,
    private val version: Int,
    private val configType: Int,
    private val channelId: String,
    private val networkType: Int,
    private val controller: CloudConfigCtrl,
    private val reporter: ConfigReporter,
    private val log: (String) -> Unit
) : ConfigListener, DownloadListener {

    /** 0 while nothing failed; else the failing step (negative) or -1 for an exception. */
    var errorCode: Int = 0

    var errorMessage: String = ""
        private set

    /** True once the config is stored and ready. */
    var isSuccess: Boolean = false
        private set

    /**
     * Set when the task is built, so costTime in getStatMap counts from creation to each call;
     * built at 1000 ms and read at 1450 ms gives "450".
     */
    private val startTime = System.currentTimeMillis()

    /**
     * A negative step is a failure: it overwrites errorCode with the latest step (report(-6)
     * leaves -6) and is never passed to the reporter.
     */
    override fun report(step: Int) {
        if (step < 0) {
            errorCode = step
            log("config [$configCode] failed at step $step")
        } else {
            reporter.reportCode(configType, configCode, step)
        }
    }

    /**
     * Only step 4 uses the path. Any other step that comes with a path falls back to report(step),
     * and the path is dropped.
     */
    override fun report(step: Int, path: String) {
        if (step == 4) {
            isSuccess = true
            reporter.logWithCodeMessage(configType, configCode, version, path)
        } else {
            report(step)
        }
    }

    override fun report(t: Throwable) {
        onException(t)
    }

    override fun setStatus(status: Int) = report(status)

    override fun setStatus(status: Int, path: String) = report(status, path)

    override fun reportError(t: Throwable) = onException(t)

    fun onException(t: Throwable) {
        // An earlier failing step is kept: after report(-101) an exception leaves errorCode at
        // -101 and only replaces errorMessage. With no earlier failure, errorCode becomes -1.
        if (errorCode == 0) {
            errorCode = -1
        }
        errorMessage = t.toString()
        log("config [$configCode] error: $t")
    }

    /**
     * The statistics of this attempt.
     */
    fun getStatMap(context: Context): Map<String, String>? {
        // Values are read at call time, so a call before step 4 gives success "false" and a
        // costTime that is still growing.
        return mapOf(
            "productId" to productId,
            "productType" to productType.toString(),
            "configCode" to configCode,
            "configType" to configType.toString(),
            "version" to version.toString(),
            "channelId" to channelId,
            "networkType" to networkType.toString(),
            "success" to isSuccess.toString(),
            "errorCode" to errorCode.toString(),
            "errorMessage" to errorMessage,
            "costTime" to (System.currentTimeMillis() - startTime).toString(),
            "env" to (if (controller.isTestEnv()) "test" else "release")
        )
    }

    companion object {
        @JvmStatic
        fun create(
            productType: Int, productId: String, configCode: String, version: Int, configType: Int,
            channelId: String, networkType: Int, controller: CloudConfigCtrl, reporter: ConfigReporter,
            log: (String) -> Unit
        ): ConfigTask = ConfigTask(productType, productId, configCode, version, configType, channelId,
                networkType, controller, reporter, log)
    }
}
