/*
 * Opens a deep link given by the page as an ACTION_VIEW intent from the host activity. It reports
 * success once the activity starts, and error code 1 when the url is empty or the launch throws,
 * for example when no app handles the link or the host has no activity.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "openDpPage", product = "cloud_common", uiThread = true)
public class OpenDpPageJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "openDpPage call.");
        String deepLink = apiArguments.getString("url", "");
        if (TextUtils.isEmpty(deepLink)) {
            LogUtil2.error(tag, "openDpPage url is null!");
            jsApiCallback.onError(1, "openDpPage url is null");
            return;
        }

        try {
            final Uri data = Uri.parse(deepLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            // Component and selector are set to null so the target is resolved only from the
            // action and the link's URI.
            intent.setComponent(null);
            intent.setSelector(null);
            jsApiHost.getActivity().startActivity(intent);
            jsApiCallback.onSuccess(new JSONObject());
        } catch (Exception e) {
            LogUtil2.error(tag, "openExternalPage Exception = " + e.toString());
            jsApiCallback.onError(1, e.getMessage());
        }

    }
}
