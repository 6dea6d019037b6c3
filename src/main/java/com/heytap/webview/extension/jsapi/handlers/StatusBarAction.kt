/*
 * Switches the status bar between dark and light icons by toggling SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
 * on the host window's decor view, based on the dark_model argument.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.view.View
import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 状态栏属性设置方法
 *
 */
@JsApi(method = "status_bar")
class StatusBarAction : JsApiHandler {
    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        val activity = fragment.getActivity()
        // A missing dark_model defaults to false, which clears the flag.
        val isCustomized = arguments.getBoolean("dark_model", false)

        if (activity != null) {
            val window = activity.window
            window?.let {
                if (isCustomized) {
                    // OR sets only this bit and AND with its inverse clears only it, so other
                    // system UI flags on the decor view are preserved.
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }

        // Success is reported even when no activity or window was available.
        callback.callSuccessDefault()
    }
}
