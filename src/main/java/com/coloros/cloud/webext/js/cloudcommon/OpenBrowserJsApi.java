/*
 * Opens a URL from the page with an ACTION_VIEW intent started from the host activity. The url
 * argument is required. The optional inner_browser flag pins the intent to the package from
 * SyncConfigManager.getBrowserPackage; otherwise the system picks any app that handles the URI.
 * Success is reported once startActivity returns. A missing URL, no matching app or a null
 * activity all end in error code 1.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "openBrowser", product = "cloud_common", uiThread = true)
public class OpenBrowserJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "openBrowser call.");
        String url = apiArguments.getString("url");
        if (TextUtils.isEmpty(url)) {
            LogUtil2.error(tag, "openBrowser url is null!");
            jsApiCallback.onError(1, "url is null");
            return;
        }
        boolean isInnerBrowser = false;
        try {
            // A missing or malformed flag only logs and leaves false, so the link still opens in
            // the default handler.
            isInnerBrowser = apiArguments.getBoolean("inner_browser", false);
        } catch (Exception e) {
            LogUtil2.error(tag, "innerBrowser  is null!");
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isInnerBrowser) {
                intent.setPackage(SyncConfigManager.getBrowserPackage());
            }
            // A null activity throws here and is reported through the catch as error code 1.
            jsApiHost.getActivity().startActivity(intent);
            jsApiCallback.onSuccess(new JSONObject());
        } catch (Exception e) {
            LogUtil2.error(tag, "openBrowser Exception = " + e.toString());
            jsApiCallback.onError(1, e.getMessage());
        }
    }
}
