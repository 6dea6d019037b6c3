package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.j(method = "startLogin", product = "cloud_common", uiThread = false)
public class StartLoginJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.g jsApiHost, @NonNull com.heytap.webview.extension.jsapi.n apiArguments, @NonNull com.heytap.webview.extension.jsapi.e jsApiCallback) {
        LogUtil2.info(tag, "startLogin call.");
        if (AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.info(tag, "startLogin return. isLogin = true");
            jsApiCallback.a(new JSONObject());
            return;
        }
        try {
            AccountUtils.startLogin(jsApiHost.getActivity(), null);
            jsApiCallback.a(new JSONObject());
        } catch (Exception e) {
            LogUtil2.error(tag, "startLogin call failed. error = " + e.getMessage());
            jsApiCallback.a(1, e.getMessage());
        }
    }
}
