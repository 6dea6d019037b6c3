/*
 * Holds the WebView setup for the whole process: the application, a shared executor, and four
 * composite handlers that are exposed only as their listener interfaces. The application and
 * executor stay null until init runs. The first call to init registers the built-in JS APIs and
 * style fragments, adds a default handler to each composite and installs the crash reporter. Every
 * call, the first one included, then adds the handlers from its config to the same composites.
 */
package com.heytap.webview.extension

import android.app.Application
import com.heytap.webview.extension.activity.DebugStyleFragment
import com.heytap.webview.extension.activity.DefaultStyleFragment
import com.heytap.webview.extension.activity.StyleRegister
import com.heytap.webview.extension.crash.CrashReporter
import com.heytap.webview.extension.handler.ConsoleMessageListener
import com.heytap.webview.extension.handler.DefaultConsoleMessageListener
import com.heytap.webview.extension.handler.DefaultErrorHandler
import com.heytap.webview.extension.handler.ErrorHandler
import com.heytap.webview.extension.handler.IntentRouter
import com.heytap.webview.extension.handler.RouteHandler
import com.heytap.webview.extension.handler.UrlInterceptor
import com.heytap.webview.extension.handler.UrlOverrideHandler
import com.heytap.webview.extension.jsapi.JsApiRegister
import com.heytap.webview.extension.jsapi.handlers.AppInfoJsApi
import com.heytap.webview.extension.jsapi.handlers.CloseAction
import com.heytap.webview.extension.jsapi.handlers.DeviceInfoJsApi
import com.heytap.webview.extension.jsapi.handlers.DialAction
import com.heytap.webview.extension.jsapi.handlers.NetworkStateAction
import com.heytap.webview.extension.jsapi.handlers.OpenAction
import com.heytap.webview.extension.jsapi.handlers.ReportAction
import com.heytap.webview.extension.jsapi.handlers.SdkVersionJsApi
import com.heytap.webview.extension.jsapi.handlers.StatusBarAction
import com.heytap.webview.extension.jsapi.handlers.SystemSettingJsApi
import com.heytap.webview.extension.jsapi.handlers.ToastAction
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object WebViewExtension {
    @JvmStatic
    var application: Application? = null
        private set

    /**
     * Set only at the end of the first-time block, so if any step there throws, the next init runs
     * the whole block again.
     */
    private var initialized = false
    /**
     * Created once with the object and shared by all init calls, so handlers build up from one
     * call to the next.
     */
    private val consoleMessageDispatcher = ConsoleMessageDispatcher()
    private val pageErrorDispatcher = PageErrorDispatcher()
    private val urlInterceptorChain = UrlInterceptorChain()
    private val routerInterceptorChain = RouterInterceptorChain()
    @JvmStatic
    var executor: Executor? = null
        private set

    /**
     * Callers get the dispatcher only as the listener interface, so they can notify it but cannot
     * add listeners.
     */
    @JvmStatic
    val consoleMessager: ConsoleMessageListener
        get() = consoleMessageDispatcher

    @JvmStatic
    val errorHandler: ErrorHandler
        get() = pageErrorDispatcher

    @JvmStatic
    val routeHandler: RouteHandler
        get() = routerInterceptorChain

    @JvmStatic
    val urlInterceptor: UrlInterceptor
        get() = urlInterceptorChain

    /**
     * The built-in js apis, style fragments, default handlers and the executor
     * are set up on the first call only; the handlers of [config] are added on every call.
     */
    @JvmStatic
    fun init(application: Application, config: WebViewConfig) {
        // Replaced on every call, so the most recent application is the one kept.
        this.application = application
        if (!initialized) {
            // Binds each JS API name to a handler class, not to an instance.
            JsApiRegister.registerJsApiExecutor("common.system_setting", SystemSettingJsApi::class.java)
            JsApiRegister.registerJsApiExecutor("common.call", DialAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.report", ReportAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.sdk_version", SdkVersionJsApi::class.java)
            JsApiRegister.registerJsApiExecutor("common.device_info", DeviceInfoJsApi::class.java)
            JsApiRegister.registerJsApiExecutor("common.toast", ToastAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.status_bar", StatusBarAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.app_info", AppInfoJsApi::class.java)
            JsApiRegister.registerJsApiExecutor("common.open", OpenAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.close", CloseAction::class.java)
            JsApiRegister.registerJsApiExecutor("common.network_state", NetworkStateAction::class.java)

            // Binds the style names "debug" and "default" to their fragment classes.
            StyleRegister.registerFragment("debug", DebugStyleFragment::class.java)
            StyleRegister.registerFragment("default", DefaultStyleFragment::class.java)

            // Defaults go in before any config handler. The chains insert at the front, so they
            // ask the defaults last. The dispatchers append, so they notify the defaults first.
            urlInterceptorChain.addInterceptor(UrlOverrideHandler())

            consoleMessageDispatcher.addMessager(DefaultConsoleMessageListener())
            pageErrorDispatcher.addListener(DefaultErrorHandler())
            routerInterceptorChain.addInterceptor(IntentRouter())
            // Only the executor from the first call's config is used, and later configs' executors
            // are ignored. If the first config has none, a new cached thread pool is created.
            executor = config.executor ?: Executors.newCachedThreadPool()
            CrashReporter.install()
            initialized = true

        }
        // Runs on every call, so calling init twice with the same config registers its listener
        // twice, and it is then notified twice.
        config.messager?.let { consoleMessageDispatcher.addMessager(it) }
        config.errorListener?.let { pageErrorDispatcher.addListener(it) }
        // Each new interceptor goes ahead of earlier ones. For example, init with a and then with
        // b asks b, then a, then the default.
        config.urlInterceptor?.let { urlInterceptorChain.addInterceptor(it) }
        config.routerInterceptor?.let { routerInterceptorChain.addInterceptor(it) }
    }


}
