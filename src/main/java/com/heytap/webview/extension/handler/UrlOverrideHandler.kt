/*
 * Returns false for http, https and file schemes, compared ignoring case, so those URLs load
 * normally. Any other scheme, or none, is handed to the router with the host's activity and is
 * always consumed by returning true.
 */
package com.heytap.webview.extension.handler

import android.net.Uri
import com.heytap.webview.extension.activity.RouterBuilder
import com.heytap.webview.extension.jsapi.JsApiHost

class UrlOverrideHandler : UrlInterceptor {
    override fun shouldOverrideUrl(fragment: JsApiHost, oldUri: Uri, newUri: Uri): Boolean {
        val scheme = newUri.scheme
        if ("http".equals(scheme, true)
                || "https".equals(scheme, true)
                || "file".equals(scheme, true)) {
            return false
        }
        RouterBuilder().setUri(newUri).canStart(fragment.activity)
        return true
    }
}
