package com.heytap.webview.extension.handler

import android.net.Uri
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * Url interceptor.
 * 拦截url
 * overrideurlloading
 */
interface UrlInterceptor {

    /**
     * Should override url
     *
     * @param fragment
     * @param oldUri
     * @param newUri encapsulate the new url into a uri object
     * @return eg return true，stop trigger the loading of url
     */
    fun shouldOverrideUrl(fragment: JsApiHost, oldUri: Uri, newUri: Uri): Boolean
}
