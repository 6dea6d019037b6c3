/*
 * Answers the page with the device's brand, model, Android release, SDK level and default locale.
 * The arguments are ignored, and onSuccess is the only answer given.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.os.Build
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.heytap.webview.extension.jsapi.JsApiHost
import org.json.JSONObject
import java.util.Locale

/**
 * 返回设备信息
 */
@JsApi(method = "device_info")
class DeviceInfoJsApi : JsApiHandler {
    override fun handle(fragment: JsApiHost, arguments: ApiArguments, callback: JsApiCallback) {
        // toLanguageTag gives the BCP 47 form, for example "zh-CN" rather than the "zh_CN" of
        // Locale.toString().
        val obj = JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("android_version", Build.VERSION.RELEASE)
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("language", Locale.getDefault().toLanguageTag())
        callback.onSuccess(obj)
    }
}
