/*
 * Answers the web page's getHost call with a JSON object holding one entry,
 * OCLOUD-HOST-SHARE-ALBUM, whose value is DefaultURLFactory's share album host. The entry is first
 * put in a raw HashMap and then copied key by key into the JSON object, so any further entry put
 * in the map would reach the page the same way.
 */
package com.coloros.cloud.webext.album;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.ApiArguments;

import text.LogHelper;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云相册H5 host
 */
@JsApi(method = "getHost", product = "cloud_share_album", uiThread = true)
public class HostApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost, @NonNull ApiArguments args, @NonNull JsApiCallback callback) {
        LogUtil2.info(tag, "getHost call.");
        JSONObject json = new JSONObject();
        HashMap headers = new HashMap();
        headers.put("OCLOUD-HOST-SHARE-ALBUM", DefaultURLFactory.getInstance().getShareAlbumHost());
        try {
            // The cast to Set<String> is unchecked because the map is raw; it holds because the
            // only key put above is a String.
            for (String name : (Set<String>) headers.keySet()) {
                json.put(name, headers.get(name));
            }
            callback.onSuccess(json);
        } catch (JSONException e) {
            LogUtil2.error(tag, LogHelper.newMessage("getHeaderJson failed. error =  ").append(e.getMessage()).toString());
            // On JSONException the page gets error code 1 and the exception message instead of the
            // host object.
            callback.onError(1, e.getMessage());
        }
    }
}
