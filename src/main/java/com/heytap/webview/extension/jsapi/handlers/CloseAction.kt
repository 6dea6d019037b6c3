/*
 * Handles the page's close request: finishes the host activity when one is attached, then reports
 * success through callSuccessDefault.
 */
package com.heytap.webview.extension.jsapi.handlers

import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 关闭当前页面
 *
 */
@JsApi(method = "close")
class CloseAction : JsApiHandler {
    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        val activity = fragment.getActivity()
        if (activity != null) {
            activity.finish()
        }
        // Success is reported even when no activity was attached, so this handler never calls
        // onError.
        callback.callSuccessDefault()
    }
}
