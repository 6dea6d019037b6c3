/*
 * Shows a native dialog described by the page's arguments, on the UI thread, through
 * JsCommonMethod.showClientDialog. The page gets success as soon as the dialog is requested, and
 * button presses reach it later through the dialog's own scripts. Without a WebView the page gets
 * error 1 and no dialog is shown.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.js.JsCommonMethod;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import org.json.JSONObject;

/**
 * 显示客户端对话框，按钮回调通过网页脚本返回
 */
@JsApi(
        product = "cloud_common",
        method = "showClientDialog",
        uiThread = true)
public class ShowClientDialogJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "showClientDialog call.");
        WebView webView = jsApiHost.findWebView(WebView.class);
        if (webView == null) {
            jsApiCallback.onError(1, "webView is null");
            return;
        }
        // the dialog's buttons answer the page through their own script callbacks
        JsCommonMethod.showClientDialog(webView, args.getParams(), null, handler);
        // This success answers only the request to show the dialog; it carries no button result.
        jsApiCallback.onSuccess(new JSONObject());
    }
}
