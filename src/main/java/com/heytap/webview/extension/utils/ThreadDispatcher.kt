package com.heytap.webview.extension.utils

import android.os.Handler
import android.os.Looper
import com.heytap.webview.extension.WebViewExtension
import java.util.concurrent.Executors

/**
 * Runs JsApi executors on the UI thread or on the extension's executor.
 */
object ThreadDispatcher {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val fallbackExecutor by lazy { Executors.newCachedThreadPool() }

    /**
     * Called on the UI thread: a UI-thread task runs at once, any other goes to the executor.
     */
    @JvmStatic
    fun dispatchFromUiThread(uiThread: Boolean, task: () -> Unit) {
        if (uiThread) {
            task()
        } else {
            runInBackground(task)
        }
    }

    /**
     * Called on any thread: a UI-thread task is posted to it unless already there.
     */
    @JvmStatic
    fun dispatch(uiThread: Boolean, task: () -> Unit) {
        if (uiThread) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task()
            } else {
                mainHandler.post { task() }
            }
        } else {
            runInBackground(task)
        }
    }

    private fun runInBackground(task: () -> Unit) {
        val executor = WebViewExtension.executor ?: fallbackExecutor
        executor.execute { task() }
    }
}
