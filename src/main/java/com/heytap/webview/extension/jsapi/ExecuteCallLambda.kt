/*
 * Runs a resolved executor with the host fragment, arguments parsed from the raw string, and the
 * callback; null arguments become an empty ApiArguments.
 */
package com.heytap.webview.extension.jsapi

internal class ExecuteCallLambda(
    private val info: ExecutorInfo,
    private val dispatcher: JsApiDispatcher,
    private val arguments: String?,
    private val callback: JsApiCallback
) : () -> Unit {
    override fun invoke() {
        info.executor.handle(
            JsApiDispatcher.getFragment(dispatcher),
            if (arguments != null) {
                ApiArguments.parse(arguments)
            } else { ApiArguments() },
            callback
        )
    }
}
