/*
 * Pairs a handler with whether it must run on the UI thread.
 */
package com.heytap.webview.extension.jsapi

data class ExecutorInfo(
    val executor: JsApiHandler,
    val uiThread: Boolean
)
