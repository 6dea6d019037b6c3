/*
 * Reports the package name, version name and version code of an installed app to the page through
 * the callback.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.content.pm.PackageManager
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost
import org.json.JSONObject

/**
 * 返回应用信息；参数package_name缺省时为宿主应用
 */
@JsApi(method = "app_info")
class AppInfoJsApi : JsApiHandler {
    override fun handle(fragment: JsApiHost, arguments: ApiArguments, callback: JsApiCallback) {
        val activity = fragment.getActivity()
        // Without an attached activity there is no PackageManager to ask, so the call fails with
        // code 1.
        if (activity == null) {
            callback.onError(1, "activity is null")
            return
        }
        // An absent package_name falls back to the host app's own package.
        val packageName = arguments.getString("package_name", activity.packageName)
        try {
            @Suppress("DEPRECATION")
            val info = activity.packageManager.getPackageInfo(packageName, 0)
            @Suppress("DEPRECATION")
            val obj = JSONObject()
                .put("package_name", info.packageName)
                .put("version_name", info.versionName)
                .put("version_code", info.versionCode)
            callback.onSuccess(obj)
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that is not installed throws NameNotFoundException, and the page gets code
            // 3 instead of data.
            callback.onError(3, "app not installed")
        }
    }
}
