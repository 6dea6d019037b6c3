/*
 * Fallback handler that always fails the call with error code 1.
 */
package com.heytap.webview.extension.jsapi

class UnsupportedExecutor : JsApiHandler {

    override fun handle(fragment: JsApiHost, apiArguments: ApiArguments, callback: JsApiCallback) {
        callback.onError(1,"unsupported operation!")
    }
}
