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

@com.heytap.webview.extension.jsapi.j(method = "getToken", product = "cloud_common", uiThread = false)
public class GetTokenJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.g jsApiHost, @NonNull com.heytap.webview.extension.jsapi.n apiArguments, @NonNull com.heytap.webview.extension.jsapi.e jsApiCallback) {
        LogUtil2.info(tag, "getToken call.");
        String token = AccountUtils.getToken(CloudApplication.appContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsApiCallback.a(jsonObject);
        } catch (JSONException e) {
            LogUtil2.error(tag, "getToken e:" + e.getMessage());
            jsApiCallback.a(1, e.getMessage());
        }

    }


}
