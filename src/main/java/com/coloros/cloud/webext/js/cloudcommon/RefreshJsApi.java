/*
 * Lets a page ask the client to reload it. Because uiThread is true, the JS API framework runs
 * execute on the UI thread, where it finds the host's WebView and calls reload(). Success is
 * answered as soon as the reload is requested, not after the new page has loaded.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import org.json.JSONObject;

/**
 * h5要求重新加载当前页面
 */
@JsApi(
        product = "cloud_common",
        method = "refresh",
        uiThread = true)
public class RefreshJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "refresh call.");
        WebView webView = jsApiHost.findWebView(WebView.class);
        if (webView != null) {
            webView.reload();
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            // Code 1 is the same generic failure code that the other cloud_common handlers here
            // send.
            jsApiCallback.onError(1, "webView is null");
        }
    }
}
