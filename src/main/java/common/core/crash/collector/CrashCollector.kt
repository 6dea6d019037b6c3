/*
 * getInstance keeps one collector per component id. setCrashCallback stores that component's
 * callback and, the first time for each id, wraps the process-wide default handler. A crash is
 * first offered to record and then passed to the handler that was set before. Ids installed later
 * wrap the earlier wrappers, so each installed id sees every crash in turn.
 */
package common.core.crash.collector

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Records crashes claimed by a [CrashCallback] (one collector per component id): the stack is
 * appended to files/crash/<id>.log with the component's version, then the previous uncaught
 * exception handler runs as before.
 */
class CrashCollector private constructor(private val context: Context, private val id: Int) {
    /**
     * Volatile, so the crashing thread sees a callback set from another thread. A later
     * setCrashCallback replaces it, and the handler already installed reads this field at crash
     * time.
     */
    @Volatile
    private var callback: CrashCallback? = null

    fun setCrashCallback(callback: CrashCallback) {
        this.callback = callback
        install()
    }

    private fun install() {
        // Locking on the shared installed map stops two ids that install at once from capturing
        // the same previous handler, which would lose one wrapper.
        synchronized(installed) {
            if (!installed.containsKey(id)) {
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                    record(thread, throwable)
                    previous?.uncaughtException(thread, throwable)
                }
                installed[id] = true
            }
        }
    }

    private fun record(thread: Thread?, throwable: Throwable?) {
        // With no callback set yet, the crash goes straight on to the previous handler.
        val cb = callback ?: return
        try {
            if (!cb.shouldHandle(thread, throwable)) return
            val dir = File(context.filesDir, "crash").apply { mkdirs() }
            File(dir, "$id.log").appendText("${System.currentTimeMillis()} version=${cb.getVersion()} " +
                    "extra=${cb.getExtraInfo()?.values ?: emptyMap<String, String>()}\n" +
                    Log.getStackTraceString(throwable) + "\n")
        } catch (e: Exception) {
            // Any failure here, including one thrown by the callback, is only logged, so the
            // previous handler still runs.
            Log.w("CrashCollector", "record failed: $e")
        }
    }

    companion object {
        private val collectors = ConcurrentHashMap<Int, CrashCollector>()
        private val installed = HashMap<Int, Boolean>()

        /**
         * The application context is kept when there is one. A later call with the same id returns
         * the collector built first, with its original context.
         */
        @JvmStatic
        fun getInstance(context: Context, id: Int): CrashCollector =
                collectors.getOrPut(id) { CrashCollector(context.applicationContext ?: context, id) }
    }
}
