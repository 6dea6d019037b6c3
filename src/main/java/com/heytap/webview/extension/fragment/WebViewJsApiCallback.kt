/*
 * Turns the outcome of one page call into a JSON object and runs it as the argument of the page's
 * callback. onSuccess and onError only build the object.
 */
package com.heytap.webview.extension.fragment

import android.os.Handler
import android.util.Log
import com.heytap.webview.extension.WebViewState
import com.heytap.webview.extension.jsapi.JsApiCallback
import org.json.JSONObject

/**
 * Answers one JsApi call of the page: the result is handed to
 * window.HeytapJsApi.callback(callbackId, result) on the UI thread, as
 * {"code":0,"data":...} on success or {"code":errorCode,"msg":...} on error.
 */
internal class WebViewJsApiCallback(
    private val handler: Handler,
    private val callbackId: String,
    private val host: ExtensionFragment,
    private val methodName: String
) : JsApiCallback {

    override fun onSuccess(data: JSONObject?) {
        val result = JSONObject()
            .put("code", 0)
            .put("msg", "success")
            .put("data", data ?: JSONObject())
        answer(result)
    }

    override fun onError(errorCode: Any?, errorMessage: String?) {
        // A null code and message become 1 and an empty string, so onError(null, null) sends
        // {"code":1,"msg":""}.
        val result = JSONObject()
            .put("code", errorCode ?: 1)
            .put("msg", errorMessage ?: "")
        answer(result)
    }

    private fun answer(result: JSONObject) {
        // JSONObject.quote turns the callback id into a valid JS string literal, even when the id
        // holds quotes.
        val content = "window.HeytapJsApi && window.HeytapJsApi.callback(${JSONObject.quote(callbackId)}, $result);"
        handler.post {
            if (WebViewState.isInitialized) {
                Log.d("JSAPI-Executor", "method: $methodName \n result: $result")
            }
            // If the WebView was released before the post runs, webView is null and the reply is
            // dropped.
            host.webView?.evaluateJavascript(content, null)
        }
    }
}
