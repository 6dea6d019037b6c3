/*
 * Reads url, style and extras from the arguments of an open call and hands them, as a Uri, a style
 * name and a Bundle, to OpenPageLauncher.
 */
package com.heytap.webview.extension.jsapi.handlers

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.JsApiCallback
import com.heytap.webview.extension.jsapi.JsApiHost

/**
 * 解析open参数（url、style、extras）并打开页面
 */
internal class PageOpener(
    val fragmentInterface: JsApiHost,
    private val arguments: ApiArguments,
    val callback: JsApiCallback
) {
    fun open() {
        val url = arguments.getString("url")
        // isEmpty treats a missing url (null) like an empty one; both get code 2 before anything
        // opens.
        if (TextUtils.isEmpty(url)) {
            callback.onError(2, "illegal argument!")
            return
        }
        val style = arguments.getString("style", "default")
        val bundle = Bundle()
        val extras = arguments.getParams().optJSONObject("extras")
        // Every extras value is stored as a string: {"id":5} puts "5" under id, and a nested
        // object becomes its JSON text.
        extras?.keys()?.forEach { key -> bundle.putString(key, extras.optString(key)) }
        OpenPageLauncher(this).invoke(Uri.parse(url), style, bundle)
    }
}
