/*
 * Tells the web page which payment apps are installed, as two booleans: channelAli for the package
 * com.eg.android.AlipayGphone and channelMm for com.tencent.mm. Both keys are present on every
 * success, e.g. {"channelAli": true, "channelMm": false} when only the first package is installed.
 * A JSON failure instead yields error code 1.
 */
package com.coloros.cloud.webext.pay;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

@JsApi(method = "getPayChannel", product = "cloud_pay", uiThread = true)
public class PayChannelApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "getPayChannel call.");
        JSONObject json = new JSONObject();
        try {
            // The check uses the application context, so it does not depend on the host having an
            // activity.
            if (CloudUtils2.isPackageInstalled(CloudApplication.appContext, "com.eg.android.AlipayGphone")) {
                json.put("channelAli", true);
            } else {
                json.put("channelAli", false);
            }
            if (CloudUtils2.isPackageInstalled(CloudApplication.appContext, "com.tencent.mm")) {
                json.put("channelMm", true);
            } else {
                json.put("channelMm", false);
            }
            callback.onSuccess(json);
        } catch (JSONException e) {
            LogUtil2.error(tag, LogHelper.newMessage("getPayChannel put value failed. error = ").append(e.getMessage()).toString());
            callback.onError(1, e.getMessage());
        }
    }
}
