/*
 * A thin wrapper around one WebView. It forwards JavaScript interface registration, background
 * colour, script evaluation and the force-dark setting, and it exposes the WebView's context.
 */
package com.heytap.webview.extension.bridge.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.heytap.webview.extension.bridge.WebViewBridge

@Suppress("NewApi")
class WebViewBridgeImpl(private val webView: WebView) : WebViewBridge {

    @SuppressLint("JavascriptInterface")
    fun addJsInterface(obj: Any, interfaceName: String) {
        webView.addJavascriptInterface(obj, interfaceName)
    }

    fun getContext(): Context {
        return webView.context
    }

    fun setBackgroundColor(i: Int){
        webView.setBackgroundColor(i)
    }

    fun evaluateScript(js: String?, resultCallback: () -> Unit) {
        // A null script is evaluated as an empty string, and its result goes to JsResultCallback,
        // which discards it.
        webView.evaluateJavascript(js.orEmpty(), JsResultCallback)
    }

    fun setForceDarkAllowed(allow: Boolean) {
        // isForceDarkAllowed exists from API 29 (Q). On older versions the call is skipped, which
        // is why NewApi is suppressed on the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) webView.isForceDarkAllowed = allow
    }
}
