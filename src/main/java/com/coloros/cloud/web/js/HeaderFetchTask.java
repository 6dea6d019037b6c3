/*
 * Runnable that gathers the HTTP headers a web page needs (the account token, a host entry and the
 * app's common headers) and returns them as a flat JSON object through the JS bridge callback,
 * always reporting success.
 */
package com.coloros.cloud.web.js;

import android.webkit.WebView;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class HeaderFetchTask implements Runnable {
    final WebView webView;
    final JsBridgeCallback jsCallback;

    HeaderFetchTask(WebView thiz, JsBridgeCallback callback) {
        this.webView = thiz;
        this.jsCallback = callback;
    }

    @Override
    public void run() {
        JSONObject headerJson = new JSONObject();
        HashMap<String, String> headers = new HashMap<String, String>();
        //获取Token
        headers.put("OCLOUD-TOKEN", AccountUtils.getToken(CloudApplication.appContext));
        // A RuntimeException from the host lookup is logged and drops only that header; the token
        // and the common headers are still sent.
        try {
            headers.put("OCLOUD-HOST-PAY",
                    DefaultURLFactory.getInstance().getAlbumHost());
            // Only the header names are logged, so the token value stays out of the log.
            LogUtil2.info("Web.JsCommonMethod", "HEADER_OCLOUD_HOST_PAY = " + DefaultURLFactory.getInstance().getAlbumHost() + ", headers = " + headers.keySet());
        } catch (RuntimeException e) {
            LogUtil2.error("Web.JsCommonMethod", "getHeaderJson host failed. error = " + e.getMessage());
        }
        HttpClientHelper.addCommonHeader(webView.getContext(), headers);

        try {
            // Each map entry becomes a top-level string field. A JSONException stops the copy and
            // keeps only the fields copied so far.
            for (String key : headers.keySet()) {
                headerJson.put(key, headers.get(key));
            }
        } catch (JSONException e) {
            LogUtil2.error("Web.JsCommonMethod", "getHeaderJson failed. error =  " + e.getMessage());
        }

        JsBridgeCallback.respond(jsCallback, true, headerJson, null);
    }
}
