/*
 * Runs a resolved executor with the host fragment, an already parsed JSONObject wrapped as
 * ApiArguments, and the callback; null JSON gives empty arguments.
 */
package com.heytap.webview.extension.jsapi

import org.json.JSONObject

internal class ExecuteJsonLambda(
    private val dispatcher: JsApiDispatcher,
    private val info: ExecutorInfo,
    private val json: JSONObject?,
    private val callback: JsApiCallback
) : () -> Unit {
    override fun invoke() {
        info.executor.handle(
            JsApiDispatcher.getFragment(dispatcher),
            if (json != null) {
                ApiArguments(json)
            } else { ApiArguments() },
            callback
        )
    }
}
