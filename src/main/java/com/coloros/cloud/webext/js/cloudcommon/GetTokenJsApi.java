/*
 * Returns the current account token to the page as a one-key JSON object, off the UI thread.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getToken", product = "cloud_common", uiThread = false)
public class GetTokenJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "getToken call.");
        String token = AccountUtils.getToken(CloudApplication.appContext);
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put drops the key for a null value, so with no token the page
            // gets an empty object as a success reply.
            jsonObject.put("token", token);
            // The reply is sent inside the try, so a failed put goes only to onError and never
            // also to onSuccess.
            jsApiCallback.onSuccess(jsonObject);
        } catch (JSONException e) {
            LogUtil2.error(tag, "getToken e:" + e.getMessage());
            jsApiCallback.onError(1, e.getMessage());
        }

    }


}
