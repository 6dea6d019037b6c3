/*
 * Reports the current network type to the page as {"network_state": type}. The host activity
 * serves as the Context for ConnectivityManager, and with no active network the type stays "NO".
 */
package com.heytap.webview.extension.jsapi.handlers

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost
import org.json.JSONObject
import java.util.Locale

/**
 * 网络类型获取方法：获取网络类型
 *
 */
@JsApi(method = "network_state")
class NetworkStateAction : JsApiHandler {
    override fun handle(
        fragment: JsApiHost,
        arguments: ApiArguments,
        callback: JsApiCallback
    ) {
        val activity: Context? = fragment.getActivity()
        if (activity == null) {
            callback.onError(1, "activity is null")
            return
        }
        val connectivityManager = activity
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val netInfo = connectivityManager.activeNetworkInfo
        var type = "NO"

        if (netInfo != null) {
            // Type names are upper-cased, e.g. "wifi" gives "WIFI". On mobile, a non-empty
            // extraInfo replaces the type name; otherwise "MOBILE" is kept.
            type = netInfo.typeName.uppercase(Locale.getDefault())

            // 移动网络时使用 extraInfo 作为类型
            if ("MOBILE".equals(type, ignoreCase = true)) {
                val extra = netInfo.extraInfo
                // Empty extraInfo is skipped, so the !! below only runs on a non-null value.
                if (!TextUtils.isEmpty(extra)) {
                    type = extra!!.uppercase(Locale.getDefault())
                }
            }
        }

        val obj = JSONObject().put("network_state", type)
        callback.onSuccess(obj)
    }
}
