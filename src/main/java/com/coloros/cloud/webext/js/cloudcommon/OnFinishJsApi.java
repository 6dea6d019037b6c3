/*
 * Closes just the current page. After an optional long toast, it sends message 1102 to the handler
 * the host passed in, and that handler does the finishing. Without a handler the toast is still
 * shown, but the page gets error code 1, so it can tell that nothing was sent.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "onFinish", product = "cloud_common", uiThread = true)
public class OnFinishJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "onFinish call.");
        String message = apiArguments.getString("message");
        if (!TextUtils.isEmpty(message)) {
            CloudUtils2.showLongToast(CloudApplication.appContext, message);
        }
        // tell the host page to finish
        if (handler != null) {
            // Message.obtain sets this handler as the target, and sendMessage queues the message
            // instead of handling it inline, so the success reply is sent before the page is
            // finished.
            Message msg = Message.obtain(handler, 1102);
            handler.sendMessage(msg);
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "handler == null");
        }
    }
}
