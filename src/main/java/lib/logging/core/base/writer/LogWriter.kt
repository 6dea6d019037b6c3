package lib.logging.core.base.writer

import android.util.Log

object LogWriter {
    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
