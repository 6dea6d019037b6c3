package com.heytap.webview.extension.fragment

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Receives the views a fragment builds in onCreateContentView: the root view that the fragment
 * shows, the WebView that loads the page and the layer for loading and error states.
 */
class ViewReceiver {
    internal var root: View? = null
    internal var web: WebView? = null
    internal var statusLayer: ViewGroup? = null

    fun setRootView(view: View?) {
        root = view
    }

    fun setWebView(webView: WebView?) {
        web = webView
    }

    fun setStatusLayer(layer: ViewGroup?) {
        statusLayer = layer
    }
}
