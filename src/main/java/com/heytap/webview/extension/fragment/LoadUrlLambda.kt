/*
 * Loads the Uri stored in the bundle into the host's WebView, returning null without loading when
 * the bundle or Uri is missing.
 */
package com.heytap.webview.extension.fragment

import android.net.Uri
import android.os.Bundle

internal class LoadUrlLambda(
    private val host: ExtensionFragment,
    private val bundle: Bundle?
) : () -> Unit? {
    override fun invoke(): Unit? {
        val uri = bundle?.getParcelable<Uri>("\$webext_fragment_uri") ?: return null
        return (host.webView)?.loadUrl(uri.toString())
    }
}
