/*
 * Delegates the open request to a new PageOpener built from the host, arguments and callback; this
 * handler never touches the callback itself.
 */
package com.heytap.webview.extension.jsapi.handlers

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 打开新页面
 *
 */
@JsApi(method = "open")
class OpenAction : JsApiHandler {
    override fun handle(
        fragmentInterface: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        PageOpener(fragmentInterface, arguments, callback).open()
    }
}
