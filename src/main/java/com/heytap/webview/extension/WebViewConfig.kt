/*
 * Holds the optional handlers and executor that WebViewExtension.init adds on top of its defaults.
 * A null field means there is nothing to add. For the executor, null makes the first init create a
 * cached thread pool.
 */
package com.heytap.webview.extension

import com.heytap.webview.extension.handler.ConsoleMessageListener
import com.heytap.webview.extension.handler.ErrorHandler
import com.heytap.webview.extension.handler.RouteHandler
import com.heytap.webview.extension.handler.UrlInterceptor
import java.util.concurrent.Executor

class WebViewConfig(
    val urlInterceptor: UrlInterceptor?,
    val executor: Executor?,
    val messager: ConsoleMessageListener?,
    val errorListener: ErrorHandler?,
    val routerInterceptor: RouteHandler?
) {
    class Builder {
        private var urlInterceptor: UrlInterceptor? = null
        private var executor: Executor? = null
        private var messager: ConsoleMessageListener? = null
        private var errorListener: ErrorHandler? = null
        private var routerInterceptor: RouteHandler? = null

        /**
         * Returns the builder so calls can be chained; calling it again replaces the earlier
         * interceptor.
         */
        fun setUrlInterceptor(urlInterceptor: UrlInterceptor): Builder {
            this.urlInterceptor = urlInterceptor
            return this
        }

        /**
         * Any field that was not set is passed as null.
         */
        fun build(): WebViewConfig {
            return WebViewConfig(
                urlInterceptor, executor, messager, errorListener,routerInterceptor
            )
        }

    }
}
