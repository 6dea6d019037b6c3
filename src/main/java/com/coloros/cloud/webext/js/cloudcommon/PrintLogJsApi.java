package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.j(method = "printLog", product = "cloud_common", uiThread = true)
public class PrintLogJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.g jsApiHost, @NonNull com.heytap.webview.extension.jsapi.n apiArguments, @NonNull com.heytap.webview.extension.jsapi.e jsApiCallback) {
        String log = apiArguments.a("log");
        LogUtil2.info(tag, "js callback printLog = " + log);
        jsApiCallback.a(new JSONObject());
    }
}
