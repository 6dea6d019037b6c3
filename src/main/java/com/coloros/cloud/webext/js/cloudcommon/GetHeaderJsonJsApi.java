/*
 * Builds the HTTP headers a page should send to the cloud backend and returns them as a flat JSON
 * object of string values. It starts with the account token and the album host, then lets
 * HttpClientHelper.addCommonHeader add its shared headers to the same map before copying it into
 * JSON. Failures are only logged, so the page gets a success reply even when the host header is
 * missing.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getHeaderJson", product = "cloud_common", uiThread = false)
public class GetHeaderJsonJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "getHeaderJson call.");
        JSONObject headers = new JSONObject();
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("OCLOUD-TOKEN", AccountUtils.getToken(CloudApplication.appContext));
        try {
            // If reading the album host throws, only this header is dropped; the token and common
            // headers are still returned.
            headerMap.put("OCLOUD-HOST-PAY", DefaultURLFactory.getInstance().getAlbumHost());
            LogUtil2.info(tag, "HEADER_OCLOUD_HOST_PAY = " + DefaultURLFactory.getInstance().getAlbumHost() + ", headers = " + headerMap.keySet());
        } catch (RuntimeException e) {
            LogUtil2.error(tag, "getHeaderJson host failed. error = " + e.getMessage());
        }
        // Runs after the two own entries, so a common header with the same key replaces them,
        // because HashMap.put overwrites.
        HttpClientHelper.addCommonHeader(CloudApplication.appContext, headerMap);
        try {
            for (String key : headerMap.keySet()) {
                // Android's JSONObject.put removes the key for a null value, so a header whose
                // value is null ends up absent rather than null.
                headers.put(key, headerMap.get(key));
            }
        } catch (JSONException e) {
            LogUtil2.error(tag, "getHeaderJson failed. error =  " + e.getMessage());
        }
        jsApiCallback.onSuccess(headers);
    }
}
