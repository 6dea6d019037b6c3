package com.heytap.webview.extension.jsapi

import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the JsApi methods a host class declares itself: methods annotated with @JsApi that take
 * (ApiArguments, JsApiCallback), each under "product.method". Found maps are cached per class.
 */
internal class ExecutorLoader(val host: JsApiHost) {

    private val executors: Map<String, ExecutorInfo>? by lazy(ExecutorMapLambda(this))

    fun getExecutor(name: String): ExecutorInfo? = executors?.get(name)

    fun loadExecutors(clazz: Class<*>): Map<String, ExecutorInfo> {
        val found = mutableMapOf<String, ExecutorInfo>()
        var current: Class<*>? = clazz
        while (current != null && current != Any::class.java) {
            for (method in current.declaredMethods) {
                val anno = method.getAnnotation(JsApi::class.java) ?: continue
                val types = method.parameterTypes
                if (types.size == 2 && types[0] == ApiArguments::class.java && types[1] == JsApiCallback::class.java) {
                    val name = "${anno.product}.${anno.method}"
                    if (!found.containsKey(name)) {
                        found[name] = ExecutorInfo(ReflectiveExecutor(host, method), anno.uiThread)
                    }
                }
            }
            current = current.superclass
        }
        return found
    }

    companion object {
        /**
         * Executors per host class. A ReflectiveExecutor is bound to the host it was found on, so
         * loadExecutors does not put its maps here.
         */
        val executorsCache = ConcurrentHashMap<Class<*>, Map<String, ExecutorInfo>>()
    }
}
