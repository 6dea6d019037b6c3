/*
 * Asks route interceptors, newest first, and stops at the first one that returns true. A result of
 * false means that no interceptor took the route.
 */
package com.heytap.webview.extension

import android.content.Context
import com.heytap.webview.extension.activity.RouterData
import com.heytap.webview.extension.handler.RouteHandler

class RouterInterceptorChain : RouteHandler  {
    private val interceptors = mutableListOf<RouteHandler>()

    // Interceptors added later are asked first.
    fun addInterceptor(routerInterceptor: RouteHandler) {
        // Inserting at the front means IntentRouter, which init adds first, is asked only after
        // every interceptor taken from a config.
        interceptors.add(0, routerInterceptor)
    }

    override fun route(context: Context, router: RouterData): Boolean {
        for (intercept in interceptors) {
            if (intercept.route(context, router)) {
                return true
            }
        }
        return false
    }


}
