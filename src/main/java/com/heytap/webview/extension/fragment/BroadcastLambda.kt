/*
 * Relays a named broadcast to every fragment in ExtensionFragment.instances that registered for
 * it. The raw arguments become a JavaScript literal once, then each fragment whose broadcastMap
 * holds the name has its WebView call broadcastReceiver with the quoted registered value and that
 * literal.
 */
package com.heytap.webview.extension.fragment

import android.util.Log
import com.heytap.webview.extension.WebViewState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class BroadcastLambda(
    private val host: ExtensionFragment,
    private val broadcastName: String,
    private val arguments: String
) : () -> Unit {
    override fun invoke() {
        if (WebViewState.isInitialized) {
            Log.d("JSAPI-Broadcast", "url: ${host.webView?.url} \n send broadcast: $broadcastName \n arguments: $arguments")
        }
        val argumentsLiteral = toJsonLiteral(arguments)
        ExtensionFragment.instances.forEach {
            val k = it.broadcastMap[broadcastName]
            if (k != null) {
                if (WebViewState.isInitialized) {
                    Log.d("JSAPI-Broadcast", "url: ${host.webView?.url} \n receive broadcast: $broadcastName \n arguments: $arguments")
                }
                val content = "window.HeytapJsApi.broadcastReceiver(${JSONObject.quote(k.toString())}, $argumentsLiteral);"
                (it.webView)?.evaluateJavascript(content, null)
            }
        }
    }

    /**
     * Text the tokener cannot parse becomes JSONObject.NULL and prints as null; a parsed string is
     * re-quoted, while objects, arrays, numbers and booleans print as JSON, so "42" stays 42.
     */
    private fun toJsonLiteral(raw: String): String {
        val value = try {
            JSONTokener(raw).nextValue()
        } catch (e: JSONException) {
            JSONObject.NULL
        }
        return when (value) {
            is JSONObject, is JSONArray -> value.toString()
            is String -> JSONObject.quote(value)
            null -> "null"
            else -> value.toString()
        }
    }
}
