package shared.common.core

import android.util.Log

/**
 * Stand-in for the vendor network SDK's logging strategy: writes to the Android log.
 */
open class Strategy {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
