package com.heytap.webview.extension.jsapi

import androidx.annotation.Keep

/**
 * entry point for user to register custom JsApi implementation
 * call JsApiRegister.registerJsApiExecutor
 */
@Keep
object JsApiRegister {

    /**
     * Keyed by full method name; registering the same name again replaces the earlier class.
     */
    private val executorMap = mutableMapOf<String, Class<out JsApiHandler>>()

    /**
     * get JsApiExecutor by fullMethodName
     */
    internal fun getJsApiExecutor(fullMethodName: String): Class<out JsApiHandler>? {
        // Null for names never registered.
        return executorMap[fullMethodName]
    }

    /**
     * support user to register JsApiExecutor
     * fullMethodName    api method
     */
    @Keep
    fun registerJsApiExecutor(fullMethodName: String, clazz: Class<out JsApiHandler>) {
        executorMap[fullMethodName] = clazz
    }

}
