/*
 * Accepts a report from the page and logs its arguments under the "report" tag, but only once
 * WebViewState reports it is initialized.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.util.Log
import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.WebViewState
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 上报
 *
 */
@JsApi(method = "report")
class ReportAction : JsApiHandler {

    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        if (WebViewState.isInitialized) {
            Log.d("report", arguments.toString())
        }

        // Success is returned whether or not anything was logged.
        callback.callSuccessDefault()
    }
}
