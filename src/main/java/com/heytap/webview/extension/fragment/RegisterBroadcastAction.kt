/*
 * Stores a key/value pair in the owner's broadcastMap, replacing any earlier value for that key.
 * It logs the page URL and the key only once WebViewState is initialized.
 */
package com.heytap.webview.extension.fragment

import android.util.Log
import com.heytap.webview.extension.WebViewState

internal class RegisterBroadcastAction(
    private val owner: ExtensionFragment,
    private val key: String,
    private val value: String
) : Function0<Unit> {
    override fun invoke() {
        if (WebViewState.isInitialized) {
            Log.d("JSAPI-Broadcast",
                "url: ${owner.webView?.url} \n" +
                    " register broadcast: $key"
            )
        }
        owner.broadcastMap[key] = value
    }
}
