/*
 * An empty interface that WebViewBridgeImpl implements when wrapping a WebView.
 */
package com.heytap.webview.extension.bridge

interface WebViewBridge {

}
