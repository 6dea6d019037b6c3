/*
 * Default error handler that only logs. Page errors are logged as code and description, and SSL
 * errors through their string form. Nothing is logged until WebViewState is initialized, and
 * neither method does anything else with the error or the host.
 */
package com.heytap.webview.extension.handler

import android.net.http.SslError
import android.util.Log
import com.heytap.webview.extension.WebViewState
import com.heytap.webview.extension.jsapi.JsApiHost

class DefaultErrorHandler : ErrorHandler {
    override fun onPageError(fragment: JsApiHost, errorCode: Int, description: String) {
        if (WebViewState.isInitialized) {
            Log.d(
                    TAG,
                    "error-code: "
                            .plus(errorCode)
                            .plus(", description: ")
                            .plus(description))
        }
    }

    override fun onSslError(fragment: JsApiHost, error: SslError) {
        if (WebViewState.isInitialized) {
            Log.d(TAG, error.toString())
        }
    }

    companion object {
        private const val TAG = "DefaultErrorHandler"
    }
}
