package com.heytap.webview.extension.fragment

import com.heytap.webview.extension.jsapi.JsApiCallback
import org.json.JSONObject

/**
 * Callback of a JsApi call that asked for no answer; results are dropped.
 */
internal class EmptyJsApiCallback : JsApiCallback {
    override fun onSuccess(data: JSONObject?) {
    }

    override fun onError(errorCode: Any?, errorMessage: String?) {
    }
}
