/*
 * Sends page and SSL errors to every registered ErrorHandler in the order they were added, so the
 * default handler added by WebViewExtension.init runs first. If one listener throws, the listeners
 * after it are not called.
 */
package com.heytap.webview.extension

import android.net.http.SslError
import com.heytap.webview.extension.handler.ErrorHandler
import com.heytap.webview.extension.jsapi.JsApiHost

class PageErrorDispatcher : ErrorHandler {
    private val listeners = mutableListOf<ErrorHandler>()

    fun addListener(listener: ErrorHandler) = listeners.add(listener)

    override fun onPageError(fragment: JsApiHost, errorCode: Int, description: String) {
        listeners.forEach {
            it.onPageError(fragment, errorCode, description)
        }
    }

    override fun onSslError(fragment: JsApiHost, error: SslError) {
        listeners.forEach {
            it.onSslError(fragment, error)
        }
    }
}
