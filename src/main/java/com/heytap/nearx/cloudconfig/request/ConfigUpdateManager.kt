/*
 * Asks a server which config items need updating and then downloads, deletes or reports each item.
 * startCheckUpdate queues a ConfigListTask on Scheduler. checkUpdate, reachable through
 * runCheckUpdate, sends only the codes not already being checked to UpdateChecker and confirms the
 * response covers them. processConfigItems then compares each server version with the local
 * version from LocalConfigStore and picks an action. Three collections are shared between calls:
 * checkingConfigCodes uses itself as its lock, pendingConfigCodes uses pendingLock, and
 * networkTypeFlags is cleared on each processConfigItems run and then read by checkUpdate to
 * choose the stored status. The result feeds the retry policy through onSuccess or onFailure.
 */
package com.heytap.nearx.cloudconfig.request

import android.content.Context
import com.coloros.cloud.util.CloudUtils3
import com.coloros.cloud.util.CloudUtils3.callFilePathDefault
import com.heytap.nearx.cloudconfig.bean.CheckUpdateResponse
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.core.ConfigReporter
import com.heytap.nearx.cloudconfig.core.ConfigSource
import com.heytap.nearx.cloudconfig.device.DeviceInfo
import com.heytap.nearx.cloudconfig.configfile.ConfigFileDecompressor
import com.heytap.nearx.cloudconfig.configfile.ConfigItemDownloader
import com.heytap.nearx.cloudconfig.configfile.DbFileVerifier
import com.heytap.nearx.cloudconfig.configfile.PluginManifestManager
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.rx.Scheduler
import base.common.log.Logger as CloudLogger
import base.common.net.http.HttpClient as CloudHttpClient
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * checkUpdate, processConfigItems and reportCheckFailure all cast retryPolicy to
 * DefaultRetryPolicy, so the instance passed in must be one or those branches throw
 * ClassCastException.
 */
internal class ConfigUpdateManager(
    private val dirConfig: LocalConfigStore,
    private val logger: CloudLogger,
    private val stateListener: ConfigReporter,
    private val httpClient: CloudHttpClient,
    private val areaHost: ConfigSource,
    private val retryPolicy: RetryPolicy,
    private val checkUpdateRequest: UpdateChecker,
    private val signatureKey: String,
    private val iLogic: ConfigManager
) {
    /**
     * 需要更新的configCode
     */
    private val pendingConfigCodes = CopyOnWriteArrayList<String>()

    /**
     * 对pendingConfigCodes操作的锁
     */
    private val pendingLock = byteArrayOf()

    /**
     * 正在checkUpdate的configCode
     */
    private val checkingConfigCodes = CopyOnWriteArraySet<String?>()

    /**
     *  下载失败时记录的网络状态 0：无网络，1：wifi
     */
    private val networkTypeFlags = CopyOnWriteArrayList<Int>()

    /**
     * A true result means the task was queued, not that anything was updated. The work runs later
     * on Scheduler. With no server URL nothing is scheduled and only the network type is reported.
     */
    fun startCheckUpdate(context: Context, keyList: List<String>): Boolean {

        if (areaHost.getUrl().isNullOrEmpty()) {
            stateListener.logMessage(DeviceInfo.getNetworkType(context))
            return false
        }

        val task = ConfigListTask(this, keyList, context)

        Scheduler.execute(task)
        return true
    }

    /**
     * Codes already under check are skipped, so concurrent calls never request the same code
     * twice. Codes are marked in flight before the network call and unmarked once it returns or throws.
     */
    private fun checkUpdate(
        context: Context, list: List<CheckUpdateConfigItem>
    ) {
        try {
            val toTrimList = ArrayList<CheckUpdateConfigItem>()
            // Filtering and marking share one lock, so two threads asking for the same code cannot
            // both see it as free and send it twice.
            synchronized(checkingConfigCodes) {
                for (i in list) {
                    if (!checkingConfigCodes.contains(i.configCode)) {
                        toTrimList.add(i)
                    }
                }

                // This return is inside the lock but happens before any code is marked, so nothing
                // has to be undone.
                if (toTrimList.isEmpty()) return

                toTrimList.forEach {
                    checkingConfigCodes
                        .add(it.configCode)
                    stateListener.reportMessage(
                        it.configCode.toString()
                    )
                }
            }
            logMessage("will checking $toTrimList", TAG_REQ)
            // The finally block unmarks the batch even when the request throws. The exception
            // still reaches the outer catch, which only logs it.
            val response =
                try {
                    checkUpdateRequest
                        .checkUpdate(areaHost.getUrl()!!,
                            toTrimList, dirConfig.getConditionsDimen())
                } finally {
                    synchronized(checkingConfigCodes) {
                        checkingConfigCodes
                            .removeAll(toTrimList.map {
                                it.configCode
                            }.toSet())
                    }
                }

            // When verifyResponse fails it has already reported -11. This path records no retry
            // failure and stores no version.
            if (!verifyResponse(toTrimList, response))
                return

            if (response.code != CODE_SUCCESS) {
                logMessage(
                    "request failed, errorCode is " + response.code
                            + ". please check network , request params or server response",
                    TAG_REQ
                )
                reportCheckFailure(toTrimList)
                return
            }

            // An empty item list counts as a retry failure, yet a positive maxVersion is still
            // stored. A null maxVersion exits through the elvis return. For example, maxVersion 7
            // stores product version 7, and 0 stores nothing.
            if (response.items.isNullOrEmpty()) {
                logMessage("config update list is empty, need not to pull new configs", TAG_REQ)
                reportCheckFailure(toTrimList)

                if ((response.maxVersion ?: return) > 0)
                    dirConfig.updateProductVersion(response.maxVersion!!)
                return

            }
            val maxVersion = response.maxVersion
            // When items are present but maxVersion is null or at most 0, nothing is downloaded
            // and the product version stays the same. Only the items whose own version is 0 or
            // less are reported as illegal (-2).
            if (maxVersion == null || maxVersion <= 0) {
                logMessage("unavailable checkUpdate Request, maxVersion is 0", TAG_REQ)

                val toTrimLi = ArrayList<UpdateConfigItem>()

                response.items!!.forEach {
                    if (it.version!! <= 0) {
                        toTrimLi.add(it)
                    }
                }

                toTrimLi.forEach {
                    reportIllegalConfig(it.configCode!!, it.type)
                }
                return
            }

            // The result is true unless some attempted download failed or was blocked by the WiFi
            // rule. Items that only get reported or deleted do not make it false.
            val successful = processConfigItems(context, response.items!!)

            if (successful) {
                dirConfig.updateProductVersion(response.maxVersion!!)
                dirConfig.setStatus(-1)
                (retryPolicy as DefaultRetryPolicy).onSuccess()
            } else {
                // Status 1 means at least one flag was 1, which is WiFi related; otherwise the
                // status is 0. A retry failure is recorded unless the status is 1 and debug is
                // enabled.
                if (networkTypeFlags.contains(1))
                    dirConfig.setStatus(1)
                else dirConfig.setStatus(0)
                if (dirConfig.status() != 1 || !dirConfig.getDebugEnabled()) {
                    (retryPolicy as DefaultRetryPolicy).onFailure(System.currentTimeMillis().toString())
                }
            }
            // Runs after both the success and failure branches, but not after any of the early
            // returns above.
            dirConfig.clearStaleData()

        } catch (th: Exception) {
            logMessage("checkUpdateRequest failed, reason is $th", TAG_REQ)
            iLogic.logError(th.message ?: "", th)
        }

    }

    /**
     * A null server version counts as 0. For a positive version: equal to local reports -5, local
     * higher reports -5 (type 3 reports -8), local lower downloads. Version -1 deletes the local
     * item, -2 reports it as illegal, and 0 reports it as disabled (-3). Any other negative value
     * does nothing. For example, server 5 with local 3 downloads, and server 5 with local 5
     * reports -5.
     */
    private fun processConfigItems(
        context: Context,
        configItemList: List<UpdateConfigItem>
    ): Boolean {
        networkTypeFlags.clear()
        var state = true
        configItemList.forEach {
            val configVersion = it.version ?: 0
            val configCode = it.configCode!!
            val internalVersion = getConfigVersion(configCode)
            if (configVersion > 0) {
                if (internalVersion == configVersion) {
                    reportConfigExists(it)
                } else if (internalVersion > configVersion) {
                    val st = it.type
                    if (st == null || st != 3) {
                        reportConfigExists(it)
                    } else {
                        reportConfigDeleted(it, internalVersion)
                    }
                } else {
                    logMessage("start download ConfigItem: $it", "Down[${it.configCode}]")
                    stateListener.logWithCode(it.type!!, it.configCode!!, configVersion)

                    // The code is recorded before the download begins and stays there until
                    // removePendingConfig is called for it.
                    synchronized(pendingLock) {
                        pendingConfigCodes.add(it.configCode!!)
                    }

                    val level = DeviceInfo.getNetworkType(context)
                    // The task returned here owns the outcome. Its isSuccess and errorCode, not
                    // the downloader's return value, decide the result in the finally block.
                    val listener = (iLogic as ConfigManager).createConfigTask(it)
                    val tag = "Down[${it.configCode}]"
                    logMessage(
                        "检查网络状态: 当前为「" + (if (it.networkType == 1) "仅Wifi下载" else "有网络均可下载") + "」",
                        tag
                    )
                    // WiFi-only items are skipped entirely off WiFi. errorCode is set to -12, flag
                    // 1 is added and the batch is marked failed, but no stats are reported for the
                    // item.
                    if (it.networkType == 1 && level != "WIFI") {
                        // 仅Wifi下载的配置项在非Wifi网络下不下载
                        networkTypeFlags.add(1)
                        listener.errorCode = -12
                        stateListener.logWithCodeError(
                            it.type!!, it.configCode!!, listener.errorCode,
                            IllegalStateException(
                                "当前设备网络类型 [" + level + "] 与下载配置项：" + it.configCode +
                                        " 设置网络类型 [WIFI]" + " 不匹配 ,请检查当前设置网络..."
                            )
                        )
                        state = false
                    } else {
                        // This is set true only when the block finishes without throwing. The
                        // finally block resets it to false whenever the task is not successful, so
                        // a download that did not throw can still count as failed.
                        var downloaded = false
                        try {
                            (retryPolicy as DefaultRetryPolicy).onDownloadStart()
                            val downloader = ConfigItemDownloader(this.dirConfig, this.httpClient, listener, it, this.signatureKey, 30000)
                            val sourceDownRet = downloader.getSource()

                            val success =
                                sourceDownRet.isDataValid
                            if (!success) {
                                logMessage(
                                    "配置项 [" + sourceDownRet.updateConfig?.configId + "] 下载失败...",
                                    tag
                                )
                            } else {
                                logMessage(
                                    "配置项 [" + sourceDownRet.updateConfig?.configId + "]下载校验成功，文件目录为: " + sourceDownRet.tempConfigFile,
                                    tag)
                                // An unknown type is only logged. downloaded still becomes true,
                                // so the outcome then depends only on the task's success flag.
                                when (it.type) {
                                    RET_LEVEL_FILE -> {
                                        logMessage("解压配置项[" + sourceDownRet.updateConfig?.configId + "] 并存放至文件目录",
                                                tag)
                                        ConfigFileDecompressor(this.dirConfig, sourceDownRet, listener).getConfigFile()
                                    }
                                    RET_LEVEL_DB -> {
                                        logMessage("解压配置项[" + sourceDownRet.updateConfig?.configId + "] 并存放至 数据库",
                                                tag)

                                        DbFileVerifier(this.dirConfig, sourceDownRet, listener).checkDatabase()
                                    }
                                    RET_LEVEL_PLUGIN -> {
                                        logMessage("解压配置项[" + sourceDownRet.updateConfig?.configId + "] 存放至插件包目录",
                                                tag)

                                        PluginManifestManager(this.dirConfig, sourceDownRet, listener).loadManifest()
                                    }
                                    else -> {
                                        logMessage("未知的配置项" + sourceDownRet.updateConfig?.configId + "]，解压失败",
                                                tag)
                                    }
                                }
                            }
                            downloaded = true
                        } catch (th: Throwable) {
                            listener.onException(th)
                        } finally {
                            // 下载结果以任务状态为准，失败时上报并记录网络状态
                            if (!listener.isSuccess) {
                                stateListener.logWithCodeError(
                                    it.type!!, it.configCode!!, listener.errorCode,
                                    IllegalStateException(
                                        "下载失败异常配置项：" + it.configCode + ", 错误信息 ：message-> " + listener.errorMessage
                                    )
                                )
                                val netType = DeviceInfo.getNetworkType(context)
                                logMessage(
                                    "cloudConfig:[" + it.configCode!! + "].... 下载失败了,当前网络状态：" + netType,
                                    tag
                                )
                                // Only "UNKNOWN" adds 0, and only WiFi combined with a WiFi-only
                                // item adds 1. A failure on any other network type adds no flag,
                                // which leads checkUpdate to choose status 0.
                                if (netType == "UNKNOWN") {
                                    networkTypeFlags.add(0)
                                }
                                if (netType == "WIFI" && it.networkType == 1) {
                                    networkTypeFlags.add(1)
                                }
                                downloaded = false
                            }
                            // Stats are reported whether the download succeeded or failed,
                            // whenever the task returns a map.
                            listener.getStatMap(context)?.let { map ->
                                iLogic.report(context, "10010", "10011", map)
                            }
                        }
                        // Using and keeps state false once any single download has failed,
                        // whatever the later items do.
                        state = state and downloaded
                    }
                }
            } else {
                // For an item that is not type 3, the local file is found from the local version
                // and type. If the file exists it is deleted; if not, the item is reported -8 with
                // version -1. Type 3 items are reported -8 with the local version.
                if (configVersion == -1) {
                    val st = it.type
                    if (st == null || st != 3) {
                        val configCode = it.configCode!!
                        val iVersion = getConfigVersion(configCode)
                        val iLevel = it.type!!
                        val callFilePathDefault =
                            this.dirConfig.callFilePathDefault(
                                configCode,
                                iVersion,
                                iLevel
                            )

                        val file = File(callFilePathDefault)

                        val exists = file.exists()

                        if (exists) {
                            dirConfig.deleteOldData(configCode, it.type!!, file)
                            logMessage("start delete local ConfigItem: $file", "Clean")

                            stateListener.logWithCodeMessage(it.type!!, it.configCode!!, configVersion, file.path)
                        } else {
                            logMessage("unavailable module was found $configCode", "Clean")
                            reportConfigDeleted(it, configVersion)
                        }
                    } else {
                        reportConfigDeleted(it, internalVersion)
                    }
                } else if (configVersion == -2) {
                    reportIllegalConfig(it.configCode!!, it.type)
                } else if (configVersion == 0) {

                    // A server version of 0 means disabled. It is reported with code -3, and a
                    // null type is sent as 0.
                    val configid = it.configCode!!
                    val msg = "后台已停用配置，配置项code [" + configid + "]，请检查对应配置项是否正确！！"
                    logger.e("DataSource",
                        msg
                    )
                    stateListener.logWithCodeError(it.type ?: 0, it.configCode!!, -3, IllegalArgumentException(msg))
                }

            }
        }
        return state
    }

    /**
     * Uses the same lookup as configVersionOf, so both return the same local version for a code.
     */
    private fun getConfigVersion(s: String): Int {
        return dirConfig.getDataVersion(s)
    }

    /**
     * A null type is sent as level 0. The error code is -2.
     */
    private fun reportIllegalConfig(configid: String, serverLevel: Int?) {
        val msg = "非法的产品id 或 配置项code [" + configid + "]，请检查配置后台对应配置项是否正确！！"
        logger.e("DataSource",
            msg
        )
        val pendingConfigLevel = serverLevel ?: 0
        stateListener.logWithCodeError(pendingConfigLevel, configid, -2, IllegalArgumentException(msg))
    }

    /**
     * One retry failure is recorded for the whole batch, then each requested code is reported with
     * level 0 and code -101.
     */
    private fun reportCheckFailure(list: List<CheckUpdateConfigItem>) {
        val format = System.currentTimeMillis().toString()

        (retryPolicy as DefaultRetryPolicy).onFailure(format)
        for (i in list) {
            stateListener.logWithCodeError(
               0,
                i.configCode!!, -101,
                IllegalStateException("配置项 ：" + i.configCode + " 请求检查更新出错.....")
            )
        }
    }

    /**
     * Reports -5. Throws a NullPointerException if the item's type or code is null.
     */
    private fun reportConfigExists(config: UpdateConfigItem) {
        val sLevel = config.type!!
        val sConfigId = config.configCode!!
        stateListener.logWithCodeError(sLevel, sConfigId, -5, IllegalArgumentException("配置项已存在。"))
    }

    /**
     * internalVersion is whatever the caller passes: the local version, or -1 when the server
     * asked for deletion and no local file existed.
     */
    private fun reportConfigDeleted(configItem: UpdateConfigItem, internalVersion: Int) {
        val msg = "后台已删除停用配置，配置项code [" + configItem.configCode + "]，配置项Version [" + internalVersion + "]，请检查对应配置项是否正确！！"
        val sLevel = configItem.type!!
        val sConfigId = configItem.configCode!!
        stateListener.logWithCodeError(sLevel, sConfigId, -8, IllegalArgumentException(msg))
    }

    /**
     * Removes by code only; a code that is not present is a no-op.
     */
    fun removePendingConfig(configId: String, level: Int, index: Int) {
        synchronized(pendingLock) {
            if (pendingConfigCodes.contains(configId)) {
                pendingConfigCodes.remove(configId)
            }
        }
    }

    companion object {
        private const val TAG_REQ = "Request"
        private const val CODE_SUCCESS = 200
        /**
         * These values of UpdateConfigItem.type select the handler: 1 for database, 2 for file, 3 for
         * plugin.
         */
        private const val RET_LEVEL_DB = 1
        private const val RET_LEVEL_FILE = 2
        private const val RET_LEVEL_PLUGIN = 3

        /**
         * Lets code outside the class start the private checkUpdate on a given manager.
         */
        @JvmStatic
        fun runCheckUpdate(
            manager: ConfigUpdateManager,
            context: Context, list: List<CheckUpdateConfigItem>
        ) = manager.checkUpdate(context, list)

        /**
         * Reads the stored version for a code from the manager's private LocalConfigStore.
         */
        @JvmStatic
        fun configVersionOf(manager: ConfigUpdateManager, configCode: String) = manager.dirConfig
            .getDataVersion(configCode)
    }

    /**
     * The second parameter is the log tag and is passed to logger.debug first. The message comes
     * second, as text.
     */
    private fun logMessage(st: Any, format: String) {
        logger.debug(format,
            st.toString())
    }

    /**
     * Every requested code must appear among the response's item codes. Extra codes in the
     * response are allowed, and a null or empty item list passes. Checking stops at the first
     * missing code: a request for [a, b] answered with [a] reports -11 for b and returns false.
     */
    private fun verifyResponse(
        list: List<CheckUpdateConfigItem>,
        response: CheckUpdateResponse
    ): Boolean {
        val codes = CopyOnWriteArrayList<String>()
        if (!(response.items.isNullOrEmpty())) {
            response.items!!.forEach {
                codes.add(it.configCode!!)
            }
            for (i in list) {
                if (!codes.contains(i.configCode)) {
                    stateListener.logWithCodeError(
                        0,
                        i.configCode!!, -11,
                        IllegalStateException(
                            "response config_code:" + codes
                                    + " no match request config_code:" + i.configCode + ","
                                    + " response data:" + response.items
                        )
                    )

                    return false
                }
            }
        }
        return true
    }

}
