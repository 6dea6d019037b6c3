/*
 * Handles a web page's showProgress call by passing a show or hide flag to the page host through
 * the given Handler. A missing or null "show" field, or a null handler, is answered with error
 * code 1. Otherwise message 1101 is posted carrying the flag, and success is reported at once.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import org.json.JSONObject;

/**
 * 显示加载动画
 */
@JsApi(
        product = "cloud_common",
        method = "showProgress",
        uiThread = true)

public class ShowProgressJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "showProgress call.");
        JSONObject params = args.getParams();
        // isNull is true both for an absent key and for JSON null, so either gets an error instead
        // of the default false read below.
        if (params.isNull("show")) {
            jsApiCallback.onError(1, "param's field is null:show");
            return;
        }
        boolean show = args.getBoolean("show", false);
        if (handler != null) {
            // 1101: message asking the page host to show or hide its progress
            Message message = Message.obtain(handler, 1101);
            // The flag is stored as a boxed Boolean, so the receiving handler must cast obj to
            // Boolean.
            message.obj = show;
            handler.sendMessage(message);
            // Success is sent as soon as the message is queued, before the host has acted on it.
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "handler is null");
        }
    }
}
