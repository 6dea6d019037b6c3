/*
 * Reports a JS API call's result: JSON data, or an error code and message.
 */
package com.heytap.webview.extension.jsapi

import org.json.JSONObject

interface JsApiCallback {
    fun onSuccess(data: JSONObject?)
    fun onError(errorCode: Any?, errorMessage: String?)
}
