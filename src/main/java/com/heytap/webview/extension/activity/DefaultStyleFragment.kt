/*
 * The default page style, made of a toolbar, a WebView and a status layer. The views are
 * registered with the receiver, and the toolbar goes to the base class. The toolbar's navigation
 * button asks the host to navigate back.
 */
package com.heytap.webview.extension.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import com.heytap.nearx.uikit.widget.NearToolbar
import com.heytap.webview.extension.R
import com.heytap.webview.extension.fragment.ViewReceiver

class DefaultStyleFragment : BaseStyleFragment() {

    override fun onCreateContentView(parent: ViewGroup?, savedInstanceState: Bundle?, receiver: ViewReceiver) {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_default_style_layout, null)
        val webView = root.findViewById<WebView>(R.id.webext_webview)
        val statusLayer: ViewGroup = root.findViewById<ViewGroup>(R.id.default_status_Layer)!!

        receiver.apply {
            setRootView(root)
            setWebView(webView)
            setStatusLayer(statusLayer)
        }

        val toolbar: NearToolbar = root.findViewById<NearToolbar>(R.id.default_style_toolbar)!!
        toolbar.setNavigationOnClickListener {
            getFragmentHost().navigateBack(this)
        }

        // The title is read from the same argument key that the base class checks. When it is set,
        // web page titles do not overwrite it.
        toolbar.title = arguments?.getString("DefaultStyle.title")

        setToolbar(toolbar)
        setBackIconVisible(true)
        setLightStatusBar(true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The back icon is re-resolved against the activity theme under the new configuration.
        setBackIconVisible(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
