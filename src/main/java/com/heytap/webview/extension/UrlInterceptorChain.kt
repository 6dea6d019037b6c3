/*
 * Asks URL interceptors, newest first, and stops at the first one that returns true. A result of
 * false means that no interceptor overrode the URL.
 */
package com.heytap.webview.extension

import android.net.Uri
import com.heytap.webview.extension.handler.UrlInterceptor
import com.heytap.webview.extension.jsapi.JsApiHost

class UrlInterceptorChain : UrlInterceptor {
    private val interceptors = mutableListOf<UrlInterceptor>()

    // Interceptors added later are asked first.
    fun addInterceptor(urlInterceptor: UrlInterceptor) {
        // Inserting at the front means UrlOverrideHandler, which init adds first, sees a URL only
        // if no interceptor from a config claimed it.
        interceptors.add(0, urlInterceptor)
    }

    override fun shouldOverrideUrl(fragment: JsApiHost, oldUri: Uri, newUri: Uri): Boolean {
        interceptors.forEach {
            if (it.shouldOverrideUrl(fragment, oldUri, newUri)) {
                return true
            }
        }
        return false
    }

}
