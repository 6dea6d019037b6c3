/*
 * Adapts a reflected method to JsApiHandler by invoking it on target with the arguments and
 * callback; the fragment is not passed on.
 */
package com.heytap.webview.extension.jsapi

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ReflectiveExecutor(private val target: Any, private val method: Method) : JsApiHandler {

    override fun handle(fragment: JsApiHost, apiArguments: ApiArguments, callback: JsApiCallback) {
        try {
            method.isAccessible = true
            method.invoke(target, apiArguments, callback)
        } catch (e: IllegalAccessException) {
            callback.onError(1, "unsupported operation!")
        } catch (e: InvocationTargetException) {
            callback.onError(1, "unsupported operation!")
        }
    }
}
