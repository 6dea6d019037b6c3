/*
 * Sends each console message to every registered listener in the order they were added. A listener
 * that is added twice is called twice.
 */
package com.heytap.webview.extension

import android.webkit.ConsoleMessage
import com.heytap.webview.extension.handler.ConsoleMessageListener

class ConsoleMessageDispatcher : ConsoleMessageListener {
    private val messagers = mutableListOf<ConsoleMessageListener>()

    fun addMessager(messager: ConsoleMessageListener) = messagers.add(messager)

    override fun onConsoleMessage(message: ConsoleMessage) {
        messagers.forEach {
            it.onConsoleMessage(message)
        }
    }

}
