/*
 * Shows or hides a cover layer over the page, on the UI thread, by posting message 1105 to the
 * page host's Handler; the receiver of that message does the drawing. The page passes show and an
 * optional color without the leading "#". Success is answered as soon as the message is queued,
 * and without a handler the page gets error 1.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
 * 显示或隐藏页面遮罩层
 */
@JsApi(
        product = "cloud_common",
        method = "setCoverLayout",
        uiThread = true)
public class SetCoverLayoutJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "setCoverLayout call.");
        int show = args.getInt("show", 0);
        String color = args.getString("color", "");
        if (!TextUtils.isEmpty(color)) {
            // For example "80000000" becomes "#80000000"; an empty color is passed on empty.
            color = "#" + color;
        }
        LogUtil2.debug(tag, "show:" + show + ", color:" + color);
        if (handler != null) {
            // 1105: message asking the page host to show or hide its cover layer
            Message message = Message.obtain(handler, 1105);
            Bundle data = new Bundle();
            data.putString("color", color);
            // Only the value 1 means show; 0, 2 or a missing value all hide.
            data.putBoolean("show", show == 1);
            message.setData(data);
            handler.sendMessage(message);
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "handler is null");
        }
    }
}
