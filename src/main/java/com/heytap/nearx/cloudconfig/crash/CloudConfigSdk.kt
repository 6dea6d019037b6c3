/*
 * Keeps one process-wide SDK object holding the host's version, and on creation registers a
 * CrashHandler with CrashCollector so claimed crashes report that version; getInstance returns
 * null until init has run.
 */
package com.heytap.nearx.cloudconfig.crash

import android.content.Context
import common.core.crash.collector.CrashCollector

class CloudConfigSdk private constructor(private val context: Context, private val version: String) {

    init {
        CrashCollector.getInstance(context, 20246).setCrashCallback(CrashHandler(this))
    }

    fun getVersion(): String {
        return version
    }

    companion object {
        @Volatile
        private var instance: CloudConfigSdk? = null

        @JvmStatic
        fun getInstance(): CloudConfigSdk? = instance

        @JvmStatic
        fun init(context: Context, version: String) {
            if (getInstance() == null) {
                // Checked again under the lock so racing callers create only one object; a later
                // init with a different version is ignored.
                synchronized(CloudConfigSdk::class) {
                    if (getInstance() == null) {
                        instance = CloudConfigSdk(context, version)
                    }
                }
            }
        }
    }
}
