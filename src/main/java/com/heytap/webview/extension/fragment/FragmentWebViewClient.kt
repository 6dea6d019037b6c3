package com.heytap.webview.extension.fragment

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.heytap.webview.extension.WebViewExtension

/**
 * WebViewClient of a WebExtFragment: reports the page load to the fragment's PageStateHandler,
 * errors to the fragment and the global error handler, and asks the global url interceptor
 * before a new url loads.
 */
open class FragmentWebViewClient(private val fragment: WebExtFragment) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        fragment.pageStateHandler?.onLoadingStarted()
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        fragment.pageStateHandler?.onLoadFinished()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Only a failed main frame fails the page; sub-resources do not.
        if (request.isForMainFrame) {
            fragment.pageStateHandler?.onReceivedError(error.errorCode, error.description)
            WebViewExtension.errorHandler.onPageError(fragment, error.errorCode, error.description?.toString().orEmpty())
        }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        fragment.onReceivedSslError(handler, error)
        WebViewExtension.errorHandler.onSslError(fragment, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return shouldOverrideUrlLoading(view, request.url.toString())
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val oldUri = Uri.parse(view.url.orEmpty())
        return WebViewExtension.urlInterceptor.shouldOverrideUrl(fragment, oldUri, Uri.parse(url))
    }
}
