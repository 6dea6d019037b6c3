package com.heytap.webview.extension.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.heytap.webview.extension.bridge.impl.WebViewBridgeImpl
import com.heytap.webview.extension.jsapi.ActivityResultListener
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * Fragment that shows one web page and answers its JsApi calls.
 *
 * A subclass builds its views in [onCreateContentView] and hands the root view, the WebView and
 * the status layer to the ViewReceiver; the fragment then sets up the WebView, registers the
 * JsApi bridge on it and loads the uri stored under "\$webext_fragment_uri" in the arguments.
 */
open class WebExtFragment : Fragment(), JsApiHost {

    internal var pageStateHandler: PageStateHandler? = null
        private set
    private var extension: ExtensionFragment? = null
    private var rootView: View? = null
    private val resultListeners = mutableMapOf<Int, ActivityResultListener>()

    /**
     * Builds the fragment's views and gives them to [receiver]; a WebView is required.
     */
    protected open fun onCreateContentView(parent: ViewGroup?, savedInstanceState: Bundle?, receiver: ViewReceiver) {
    }

    /**
     * Settings of the WebView, called once it is created and before anything loads.
     */
    protected open fun onConfigWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
    }

    protected open fun onCreateWebViewClient(): FragmentWebViewClient = FragmentWebViewClient(this)

    protected open fun onCreateWebChromeClient(): WebChromeClient = WebChromeClient(this)

    /**
     * The loading and error state view of the page; null shows none.
     */
    protected open fun onCreatePageStateHandler(): PageStateHandler? = null

    open fun onReceivedTitle(title: String?) {
    }

    /**
     * Cancels the load by default, so a page with a bad certificate never shows.
     */
    open fun onReceivedSslError(handler: SslErrorHandler, error: SslError) {
        handler.cancel()
        pageStateHandler?.onReceivedError(error.primaryError, error.url)
    }

    /**
     * True when the page consumed the back press.
     */
    open fun onBackPressed(): Boolean = false

    /**
     * The uri this fragment was opened with.
     */
    fun getUri(): Uri? = arguments?.getParcelable("\$webext_fragment_uri")

    /**
     * Sends a named broadcast with [arguments] to the pages that registered a receiver for it.
     */
    fun sendBroadcast(name: String, arguments: Any?) {
        val ext = extension ?: return
        ext.post(BroadcastLambda(ext, name, arguments?.toString() ?: "null"))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : WebView?> findWebView(clazz: Class<T>): T? {
        val webView = extension?.webView
        return if (webView != null && clazz.isInstance(webView)) webView as T else findViewByType(clazz)
    }

    /**
     * The first view of type [clazz] in the fragment's view tree, or null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> findViewByType(clazz: Class<T>): T? {
        val root = rootView ?: return null
        return findInTree(root, clazz) as T?
    }

    private fun findInTree(view: View, clazz: Class<*>): View? {
        if (clazz.isInstance(view)) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val found = findInTree(view.getChildAt(i), clazz)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageStateHandler = onCreatePageStateHandler()
        pageStateHandler?.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val receiver = ViewReceiver()
        onCreateContentView(container, savedInstanceState, receiver)
        val webView = receiver.web ?: throw IllegalStateException("onCreateContentView gave no WebView")
        rootView = receiver.root ?: webView
        val ext = ExtensionFragment(this, webView)
        extension = ext
        webView.webViewClient = onCreateWebViewClient()
        webView.webChromeClient = onCreateWebChromeClient()
        onConfigWebView(webView)
        WebViewBridgeImpl(webView).addJsInterface(ext, ExtensionFragment.INTERFACE_NAME)
        receiver.statusLayer?.let { pageStateHandler?.onCreateView(it, savedInstanceState) }
        LoadUrlLambda(ext, arguments).invoke()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        extension?.webView?.onResume()
        pageStateHandler?.onResume()
    }

    override fun onPause() {
        super.onPause()
        extension?.webView?.onPause()
        pageStateHandler?.onPause()
    }

    override fun onDestroyView() {
        val webView = extension?.webView
        extension?.release()
        extension = null
        rootView = null
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        pageStateHandler?.onDestroy()
        pageStateHandler = null
        super.onDestroy()
    }

    internal fun updateProgress(progress: Int) {
        pageStateHandler?.onProgressChanged(progress)
    }

    internal fun updateIcon(icon: Bitmap?) {
    }

    internal fun updateTitle(title: String?) {
        onReceivedTitle(title)
    }

    /**
     * Starts [intent] and gives its result to [listener].
     */
    internal fun startForResult(intent: Intent, requestCode: Int, listener: ActivityResultListener) {
        resultListeners[requestCode] = listener
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val listener = resultListeners.remove(requestCode)
        if (listener != null) {
            listener.onActivityResult(resultCode, data)
        } else {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    internal fun addObserver(observer: LifecycleObserver) {
        lifecycle.addObserver(observer)
    }

    internal fun removeObserver(observer: LifecycleObserver) {
        lifecycle.removeObserver(observer)
    }

    /**
     * Builds a WebExtFragment of a given class with its uri and extra arguments.
     */
    class Builder {
        private var uri: Uri? = null
        private var bundle: Bundle? = null

        fun uri(uri: Uri?): Builder {
            this.uri = uri
            return this
        }

        fun bundle(bundle: Bundle?): Builder {
            this.bundle = bundle
            return this
        }

        fun build(context: Context, clazz: Class<out WebExtFragment>): WebExtFragment {
            val args = Bundle()
            bundle?.let { args.putAll(it) }
            args.putParcelable("\$webext_fragment_uri", uri)
            @Suppress("DEPRECATION")
            return Fragment.instantiate(context, clazz.name, args) as WebExtFragment
        }
    }
}
