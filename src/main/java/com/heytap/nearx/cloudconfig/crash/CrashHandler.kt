/*
 * Implements the CrashCollector callback: decides per crash whether to claim it, reports the SDK's
 * version and attaches no extra information.
 */
package com.heytap.nearx.cloudconfig.crash

import common.core.crash.collector.CrashCallback
import common.core.crash.collector.model.info.CrashExtraInfo

class CrashHandler(private val sdk: CloudConfigSdk) : CrashCallback {
    // Only crashes whose stack passes through this SDK are claimed
    override fun shouldHandle(thread: Thread?, throwable: Throwable?): Boolean {
        // A null throwable skips the loop and returns false; otherwise a single frame whose class
        // name contains the text is enough.
        throwable?.let {
            val list = it.stackTrace
            for (stack in list) {
                val className = stack.className
                if (className.contains("cloudconfig")) {
                    return true
                }
            }
        }
        return false
    }

    override fun getVersion(): String = sdk.getVersion()

    override fun getExtraInfo(): CrashExtraInfo? = null
}
