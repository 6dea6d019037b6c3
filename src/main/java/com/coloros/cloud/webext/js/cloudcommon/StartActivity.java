/*
 * Launches an activity that the page describes. The argument set is turned into text, Gson reads
 * it into ActivityGSON, and its startActivity builds an implicit intent and starts it from the
 * host activity. Only action is required; pkgName narrows the target app, and two maps add string
 * and integer extras. Success means the launch did not throw, while a null activity, an empty
 * action or a launch exception give error code 1.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.annotation.Keep;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "startActivity", product = "cloud_common", uiThread = true)
public class StartActivity extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "startActivity call.");
        // Gson reads the fields only from top-level keys named exactly action, pkgName, extra and
        // intExtra, and it ignores any other key.
        ActivityGSON activityGSON = new Gson().fromJson(apiArguments.toString(), ActivityGSON.class);
        if (activityGSON.startActivity(jsApiHost.getActivity())) {
            jsApiCallback.onSuccess(new JSONObject());
        } else {
            jsApiCallback.onError(1, "startActivity error");
        }
    }

    @Keep
    private class ActivityGSON {
        public String action;

        public String pkgName;

        public Map<String, String> extra;

        public Map<String, Integer> intExtra;

        /**
         * Returns true only when startActivity ran without throwing; a missing context or action
         * returns false before any intent is built.
         */
        public boolean startActivity(Context context) {
            if (context == null || TextUtils.isEmpty(action)) {
                return false;
            }
            Intent intent = new Intent(action);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            if (extra != null && !extra.isEmpty()) {
                for (String key : extra.keySet()) {
                    intent.putExtra(key, extra.get(key));
                }
            }
            // Integer extras are added after string extras, so a key present in both maps ends up
            // holding the integer, e.g. extra {"type":"a"} with intExtra {"type":2} leaves type =
            // 2.
            if (intExtra != null && !intExtra.isEmpty()) {
                for (String key : intExtra.keySet()) {
                    intent.putExtra(key, intExtra.get(key));
                }
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                LogUtil2.errorWithCaller(StartActivity.class.getSimpleName(), "exception = " + e.getMessage());
            }
            return false;
        }
    }
}
