/*
 * Handles a web page's showToast call by showing the "message" argument as a long toast on the
 * application context and then reporting success. A missing or empty message is answered with
 * error code 1 and shows nothing.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import org.json.JSONObject;

/**
 * h5调用提示信息
 */
@JsApi(
        product = "cloud_common",
        method = "showToast",
        uiThread = true
)
public class ShowToastJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "showToast call.");

        String message = args.getString("message");
        // TextUtils.isEmpty treats null and "" alike, so an absent key and an empty string both
        // take the error branch.
        if (!TextUtils.isEmpty(message)) {
            CloudUtils2.showLongToast(CloudApplication.appContext, message);
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "message is empty");
        }
    }
}
