package com.heytap.webview.extension.handler

import android.webkit.ConsoleMessage

/**
 * Console message listener.
 * コンソールメッセージのリスナー
 */
interface ConsoleMessageListener {

    /**
     * On console message
     *
     * @param consoleMessage ConsoleMessage
     */
    fun onConsoleMessage(consoleMessage: ConsoleMessage)
}
