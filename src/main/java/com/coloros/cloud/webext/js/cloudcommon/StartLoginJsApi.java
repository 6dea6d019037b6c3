/*
 * Starts the account login flow for the page, off the UI thread, unless an account is already
 * logged in, in which case it replies at once. Both paths report success with an empty object, so
 * the reply means the flow was started or was not needed, not that login finished. Only an
 * exception while starting the flow gives error code 1.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "startLogin", product = "cloud_common", uiThread = false)
public class StartLoginJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "startLogin call.");
        if (AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.info(tag, "startLogin return. isLogin = true");
            jsApiCallback.onSuccess(new JSONObject());
            return;
        }
        try {
            AccountUtils.startLogin(jsApiHost.getActivity(), null);
            // Sent as soon as the flow is started, without waiting for its result.
            jsApiCallback.onSuccess(new JSONObject());
        } catch (Exception e) {
            LogUtil2.error(tag, "startLogin call failed. error = " + e.getMessage());
            jsApiCallback.onError(1, e.getMessage());
        }
    }
}
