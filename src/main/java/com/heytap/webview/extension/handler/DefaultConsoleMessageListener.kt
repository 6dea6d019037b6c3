/*
 * Writes each page console message to logcat under the WebConsole tag.
 */
package com.heytap.webview.extension.handler

import android.util.Log
import android.webkit.ConsoleMessage
import com.heytap.webview.extension.WebViewState

/**
 * Logs page console messages, and only once WebViewState reports initialization.
 */
class DefaultConsoleMessageListener : ConsoleMessageListener {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage) {
        if (WebViewState.isInitialized) {
            Log.d(TAG, "${consoleMessage.sourceId()}:${consoleMessage.lineNumber()} ${consoleMessage.message()}")
        }
    }

    companion object {
        private const val TAG = "WebConsole"
    }
}
