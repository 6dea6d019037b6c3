/*
 * Reports the cloud pay version to the web page as {"cloudPayVersion": 200}. The value is a fixed
 * constant and neither the arguments nor the host are read, so the page gets the same number on
 * every call. Only a failure while building the JSON changes that, and then the page gets error
 * code 1.
 */
package com.coloros.cloud.webext.pay;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

@JsApi(method = "getCloudPayVersion", product = "cloud_pay", uiThread = true)
public class CloudPayVersionApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "getCloudPayVersion call.");
        JSONObject json = new JSONObject();
        // put is declared to throw JSONException, so the catch passes 1 and the exception message
        // to callback.onError.
        try {
            json.put("cloudPayVersion", 200);
            callback.onSuccess(json);
        } catch (JSONException e) {
            LogUtil2.error(tag, LogHelper.newMessage("getCloudPayVersion put value failed. error = ").append(e.getMessage()).toString());
            callback.onError(1, e.getMessage());
        }
    }
}
