/*
 * Opens the system dialer prefilled with the number argument; no call is placed. Validation runs
 * first, then the activity check, and each failure returns right after its onError, so success is
 * reported only once the dialer intent has been started.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.coloros.cloud.util.CloudUtils3.callSuccessDefault
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 通话：打开拨号界面
 *
 */
@JsApi(method = "call")
class DialAction : JsApiHandler {
    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        val phone = arguments.getString("number")
        // Null and empty numbers both fail with code 2 before any intent is built.
        if (TextUtils.isEmpty(phone)) {
            callback.onError(2, "illegal argument!")
            return
        }

        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val activity = fragment.getActivity()
        if (activity == null) {
            callback.onError(1, "activity is null")
            return
        }
        activity.startActivity(dialIntent)

        callback.callSuccessDefault()
    }
}
