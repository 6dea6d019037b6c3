/*
 * Resolves a JS API method name to an executor and runs it on the thread the executor asks for.
 * Lookup tries this dispatcher's cache, then the host's executor loader, then the global
 * JsApiRegister, and a hit from either source is cached by name. A name that stays unresolved
 * falls back to UnsupportedExecutor, which reports error 1. dispatchUiThread takes raw argument
 * text and is annotated for the UI thread, while dispatch takes parsed JSON.
 */
package com.heytap.webview.extension.jsapi

import androidx.annotation.UiThread
import com.heytap.webview.extension.utils.ThreadDispatcher
import org.json.JSONObject

class JsApiDispatcher(
    private val fragment: JsApiHost
) {

    /**
     * Only resolved executors are stored here, so an unknown name is looked up again on every
     * call.
     */
    private val executorCache = mutableMapOf<String, ExecutorInfo>()
    private val executorLoader = ExecutorLoader(fragment)


    /*
       Call the method in the executor
     */
    @UiThread
    fun dispatchUiThread(method: String?, arguments: String?, callback: JsApiCallback) {
        // With no activity the call is dropped and the callback is never invoked.
        if (fragment.activity == null) {
            return
        }

        val name = method.orEmpty()
        var info = executorCache[method]
        if (info == null) {
            info = executorLoader.getExecutor(name)
            if (info != null) {
                executorCache[name] = info
            }
        }

        if (info == null) {
            info = findExecutor(name)
            if (info != null) {
                executorCache[name] = info
            }
        }

        if (info == null) {
            info = ExecutorInfo(UnsupportedExecutor(), true)
        }

        ThreadDispatcher.dispatchFromUiThread(
            info.uiThread,
            ExecuteCallLambda(
                info,
                this,
                arguments,
                callback
            )
        )
    }

    /*
        Call the method in the executor with JSON arguments
     */
    fun dispatch(method: String?, arguments: JSONObject?,callback:JsApiCallback) {
        val name = method.orEmpty()
        var info = executorCache[method]
        if (info == null) {
            info = executorLoader.getExecutor(name)
            if (info != null) {
                executorCache[name] = info
            }
        }

        if (info == null) {
            info = findExecutor(name)
            if (info != null) {
                executorCache[name] = info
            }
        }

        if (info == null) {
            info = ExecutorInfo(UnsupportedExecutor(), true)
        }

        ThreadDispatcher.dispatch(
            info.uiThread,
            ExecuteJsonLambda(
                this,
                info,
                arguments,
                callback
            )
        )
    }

    private fun findExecutor(name: String): ExecutorInfo? {
        val clazz = JsApiRegister.getJsApiExecutor(name)

        if (clazz == null) {
            return null
        }
        // If the annotation is absent, the executor runs on the UI thread.
        val anno = clazz.getAnnotation(JsApi::class.java)

        try {
            // The class needs an accessible no-argument constructor; if InstantiationException or
            // IllegalAccessException is thrown, null is returned and the name is treated as
            // unsupported.
            val executor = clazz.newInstance()
            return ExecutorInfo(executor, anno?.uiThread ?: true)
        } catch (ignored: InstantiationException) {
        } catch (ignored: IllegalAccessException) {
        }
        return null
    }

    companion object {
        // Gives the executor lambdas access to the host fragment
        @JvmStatic
        fun getFragment(dispatcher: JsApiDispatcher): JsApiHost = dispatcher.fragment
    }
}
