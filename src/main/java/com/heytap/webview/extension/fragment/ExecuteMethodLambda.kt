/*
 * Runs one JS API call from a page: it logs the call, picks a callback and hands the method name
 * and raw arguments to the host's dispatcher.
 */
package com.heytap.webview.extension.fragment

import android.util.Log
import com.heytap.webview.extension.WebViewState
import com.heytap.webview.extension.jsapi.JsApiCallback

internal class ExecuteMethodLambda(
    private val host: ExtensionFragment,
    private val methodName: String,
    private val arguments: String,
    private val executorName: String?
) : () -> Unit {
    override fun invoke() {
        if (WebViewState.isInitialized) {
            Log.d("JSAPI-Executor", "url: ${host.webView?.url} \n method: $methodName \n arguments: $arguments")
        }
        // A null executor name selects EmptyJsApiCallback; otherwise results return through the
        // host's callback context under that name.
        val callback: JsApiCallback = if (executorName != null) {
            WebViewJsApiCallback(host.callbackContext, executorName, host, methodName)
        } else {
            EmptyJsApiCallback()
        }

        // dispatchUiThread is annotated @UiThread, so this lambda is expected to run there.
        host.jsApiDispatcher.dispatchUiThread(
            methodName,
            arguments,
            callback
        )
    }
}
