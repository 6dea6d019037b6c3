/*
 * Writes a string sent by the page to the app's info log under a fixed prefix, on the UI thread.
 * It always replies with an empty success object, so the reply says nothing about what was logged.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "printLog", product = "cloud_common", uiThread = true)
public class PrintLogJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        String log = apiArguments.getString("log");
        LogUtil2.info(tag, "js callback printLog = " + log);
        jsApiCallback.onSuccess(new JSONObject());
    }
}
