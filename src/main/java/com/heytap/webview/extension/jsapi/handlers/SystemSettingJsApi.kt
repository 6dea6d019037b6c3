/*
 * Opens a system settings screen named by the page's action argument and answers whether it could.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.content.Intent
import android.provider.Settings
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost
import org.json.JSONObject

/**
 * 打开系统设置页；参数action为设置页的action，缺省时打开设置首页
 */
@JsApi(method = "system_setting")
class SystemSettingJsApi : JsApiHandler {
    override fun handle(fragment: JsApiHost, arguments: ApiArguments, callback: JsApiCallback) {
        val activity = fragment.getActivity()
        if (activity == null) {
            callback.onError(1, "activity is null")
            return
        }
        // The action is the only thing set on the intent. When the argument is absent,
        // Settings.ACTION_SETTINGS is used.
        val intent = Intent(arguments.getString("action", Settings.ACTION_SETTINGS))
        // resolveActivity returns null when no installed activity handles the action.
        // startActivity would then throw ActivityNotFoundException, so the call answers code 3
        // instead.
        if (intent.resolveActivity(activity.packageManager) == null) {
            callback.onError(3, "no such setting")
            return
        }
        activity.startActivity(intent)
        // Success is reported as soon as the screen is started, with an empty data object. The
        // page learns nothing of what the user does there.
        callback.onSuccess(JSONObject())
    }
}
