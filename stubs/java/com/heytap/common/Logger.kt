package com.heytap.common

import android.util.Log

/**
 * Stand-in for the vendor network SDK's logger: writes to the Android log.
 */
open class Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
