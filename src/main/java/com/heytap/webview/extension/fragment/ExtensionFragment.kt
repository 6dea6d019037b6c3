package com.heytap.webview.extension.fragment

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.heytap.webview.extension.WebViewExtension
import com.heytap.webview.extension.jsapi.JsApiDispatcher
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The object a WebExtFragment registers on its WebView under [INTERFACE_NAME]: pages call JsApi
 * methods and register, remove and send broadcasts through it. Calls arrive on the WebView's
 * binder thread and are posted to the UI thread.
 */
internal class ExtensionFragment(
    val webExtFragment: WebExtFragment,
    webView: WebView
) {
    var webView: WebView? = webView
        private set

    /**
     * Posts JsApi results and broadcasts to the UI thread.
     */
    val callbackContext = Handler(Looper.getMainLooper())
    val jsApiDispatcher = JsApiDispatcher(webExtFragment)

    /**
     * Broadcast name to the receiver key the page registered for it.
     */
    val broadcastMap = mutableMapOf<String, String>()

    init {
        instances.add(this)
    }

    fun post(action: () -> Unit) {
        callbackContext.post { action() }
    }

    /**
     * Calls JsApi [method] with JSON [arguments]; the result goes back to the page under
     * [callbackId], or nowhere when it is null.
     */
    @JavascriptInterface
    fun invoke(method: String, arguments: String?, callbackId: String?) {
        post(ExecuteMethodLambda(this, method, arguments ?: "{}", callbackId))
    }

    /**
     * Calls several JsApi methods: a JSON array of {method, arguments, callbackId}.
     */
    @JavascriptInterface
    fun invokeAll(json: String) {
        val calls = try {
            ParsedJsonProvider(json).invoke()
        } catch (e: org.json.JSONException) {
            null
        }
        post { JsonArrayCallback(this).invoke(calls) }
    }

    @JavascriptInterface
    fun registerBroadcast(name: String, receiverKey: String) {
        post(RegisterBroadcastAction(this, name, receiverKey))
    }

    @JavascriptInterface
    fun removeBroadcast(name: String) {
        post(RemoveBroadcastAction(this, name))
    }

    @JavascriptInterface
    fun sendBroadcast(name: String, arguments: String?) {
        post(BroadcastLambda(this, name, arguments ?: "null"))
    }

    fun handleJsonArray(data: JSONArray) {
        for (i in 0 until data.length()) {
            val call = data.optJSONObject(i) ?: continue
            val arguments = call.optJSONObject("arguments")?.toString() ?: "{}"
            val callbackId = if (call.has("callbackId")) call.optString("callbackId") else null
            ExecuteMethodLambda(this, call.optString("method"), arguments, callbackId).invoke()
        }
    }

    fun release() {
        instances.remove(this)
        callbackContext.removeCallbacksAndMessages(null)
        broadcastMap.clear()
        webView = null
    }

    companion object {
        const val INTERFACE_NAME = "HeytapJsApiBridge"

        /**
         * Every live bridge; broadcasts go to all of them.
         */
        val instances = CopyOnWriteArrayList<ExtensionFragment>()
    }
}
