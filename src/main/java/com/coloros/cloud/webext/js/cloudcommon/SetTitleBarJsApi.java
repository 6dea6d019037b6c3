/*
 * Passes a page's title bar settings to the page host on the UI thread. The whole argument object
 * is posted to the host's Handler as message 1106, and the receiver of that message applies the
 * background, text color and dark mode. Success is answered once the message is queued; without a
 * handler the page gets error 1.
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
 * 设置标题栏背景色、文字颜色及深浅模式
 */
@JsApi(
        product = "cloud_common",
        method = "setTitleBar",
        uiThread = true)
public class SetTitleBarJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "setTitleBar call:" + args);
        if (handler != null) {
            // 1106: message carrying background, textColor and dark for the title bar
            Message message = Message.obtain(handler, 1106);
            // The params object is handed over as it is, with no check of its keys.
            message.obj = args.getParams();
            handler.sendMessage(message);
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "handler is null");
        }
    }
}
