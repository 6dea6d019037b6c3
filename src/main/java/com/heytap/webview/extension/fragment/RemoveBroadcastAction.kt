/*
 * Removes a key from the owner's broadcastMap and does nothing if the key is absent. It logs the
 * page URL and the key only once WebViewState is initialized.
 */
package com.heytap.webview.extension.fragment

import android.util.Log
import com.heytap.webview.extension.WebViewState

internal class RemoveBroadcastAction(
    private val owner: ExtensionFragment,
    private val key: String
) : Function0<Unit> {
    override fun invoke() {
        if (WebViewState.isInitialized) {
            Log.d("JSAPI-Broadcast",
                "url: ${owner.webView?.url} \n" +
                    " remove broadcast: $key"
            )
        }
        owner.broadcastMap.remove(key)
    }
}
