/*
 * A function object that starts a routed page from a uri, style and extras bundle, using the host
 * and callback held by its PageOpener.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.net.Uri
import android.os.Bundle
import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.activity.RouterBuilder

/**
 * 按 uri、样式和参数打开页面，随后回调成功
 */
internal class OpenPageLauncher(private val opener: PageOpener) : (Uri, String, Bundle) -> Unit {
    override fun invoke(uri: Uri, style: String, bundle: Bundle) {
        val builder = RouterBuilder()
        builder.setUri(uri)
        builder.setStyle(style)
        builder.putExtras(bundle)
        // The router is configured before the activity check, so a missing activity discards it
        // and reports error 1.
        val activity = opener.fragmentInterface.getActivity()
        if (activity == null) {
            opener.callback.onError(1, "activity is null")
            return
        }
        builder.start(activity)
        opener.callback.callSuccessDefault()
    }
}
