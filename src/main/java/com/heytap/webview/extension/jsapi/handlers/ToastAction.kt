/*
 * Shows a toast with the message argument in the host activity. The message is checked before the
 * activity, so an empty message fails with code 2 and a missing activity with code 1.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.text.TextUtils
import android.widget.Toast
import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 消息显示方法Toast
 *
 */
@JsApi(method = "toast")
class ToastAction : JsApiHandler {
    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        val message = arguments.getString("message")
        if (TextUtils.isEmpty(message)) {
            callback.onError(
                2,
                "message is nil")
            return
        }

        val duration = arguments.getString("duration", "SHORT")
        // Only "1" or "LONG" gives a long toast; the default "SHORT" and any other value, such as
        // "long" or "0", falls back to short.
        val length = when (duration) {
            "1" -> Toast.LENGTH_LONG
            "LONG" -> Toast.LENGTH_LONG
            else -> Toast.LENGTH_SHORT
        }
        val activity = fragment.getActivity()
        if (activity == null) {
            callback.onError(1, "activity is null")
            return
        }
        Toast.makeText(activity, message, length).show()
        callback.callSuccessDefault()
    }
}
