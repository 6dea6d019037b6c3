package com.heytap.webview.extension.handler

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * Callbacks for page-load and SSL failures. Each one receives the JsApiHost, so an implementation
 * can reach its activity.
 */
interface ErrorHandler {

    /**
     * On page error
     *
     * @param fragment
     * @param errorCode
     * @param description
     */
    fun onPageError(fragment: JsApiHost, errorCode: Int, description: String)

    /**
     * On ssl error
     *
     * @param fragment
     * @param error
     */
    fun onSslError(fragment: JsApiHost, error: SslError)
}
