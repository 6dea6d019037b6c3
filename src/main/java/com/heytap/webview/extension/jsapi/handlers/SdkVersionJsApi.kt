/*
 * Answers the page with this library's version string under sdk_version. The call reads no
 * arguments and has no error path.
 */
package com.heytap.webview.extension.jsapi.handlers

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost
import org.json.JSONObject

/**
 * 返回WebView扩展库版本
 */
@JsApi(method = "sdk_version")
class SdkVersionJsApi : JsApiHandler {
    override fun handle(fragment: JsApiHost, arguments: ApiArguments, callback: JsApiCallback) {
        // SDK_VERSION is a compile-time constant, so other modules that read it get the value
        // inlined when they are built.
        callback.onSuccess(JSONObject().put("sdk_version", SDK_VERSION))
    }

    companion object {
        // the version the crash reporter reports for this library
        const val SDK_VERSION = "1.1.9.8"
    }
}
