/*
 * Holds a volatile initialization flag that only this object can set.
 */
package com.heytap.webview.extension

object WebViewState {
    @Volatile
    @JvmStatic
    var isInitialized = false
        private set

}
