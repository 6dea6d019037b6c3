/*
 * A debug page with a WebView, a status layer and a URL field. The root, WebView and status layer
 * are handed to the receiver, and tapping confirm loads the typed text as a URL when it is not
 * empty.
 */
package com.heytap.webview.extension.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import com.heytap.nearx.uikit.widget.NearButton
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.ViewReceiver

class DebugStyleFragment : BaseStyleFragment() {

    private var urlInput: EditText? = null
    private var confirmButton: NearButton? = null

    override fun onCreateContentView(parent: ViewGroup?, savedInstanceState: Bundle?, receiver: ViewReceiver) {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_debug_style_layout, null)
        val webView = root.findViewById<WebView>(R.id.webext_webview)
        // The `!!` throws if the layout has no status layer.
        val statusLayer: ViewGroup = root.findViewById<ViewGroup>(R.id.debug_status_Layer)!!

        urlInput = root.findViewById(R.id.debug_style_url_input)
        confirmButton = root.findViewById(R.id.debug_style_confirm)

        receiver.apply {
            setRootView(root)
            setWebView(webView)
            setStatusLayer(statusLayer)
        }

        setLightStatusBar(true)

        confirmButton?.setOnClickListener {
            val string = urlInput?.text.toString()
            if (TextUtils.isEmpty(string)) {
                return@setOnClickListener
            }
            // The WebView is looked up through findViewByType rather than the local variable. If
            // that lookup returns null, nothing is loaded.
            findViewByType(WebView::class.java)?.loadUrl(string)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
