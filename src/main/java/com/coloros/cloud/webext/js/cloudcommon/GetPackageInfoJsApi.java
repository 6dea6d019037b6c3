/*
 * Takes a JSON list of package entries from the page, fills in each entry's installed version name
 * and code, and returns the list as a JSON string under packageInfoList. Parsing, lookup and
 * output share one try block on the UI thread, and a success flag plus an error message choose the
 * single callback at the end. A missing or empty argument, or any exception, gives error code 1.
 * Entries that are null or lack a package name are logged and left unchanged in the output.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.PackageInfoEntity;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getPackageInfo", product = "cloud_common", uiThread = true)
public class GetPackageInfoJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "getPackageInfo call.");
        boolean success = true;
        JSONObject data = new JSONObject();
        String jsonStr;
        String errorMsg = "";
        try {
            jsonStr = apiArguments.getString("packageInfoList");
            if (LogUtil2.forceLog) {
                LogUtil2.info(tag, "getPackageInfo call. jsonStr = " + jsonStr);
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                // The type token lets Gson build PackageInfoEntity elements instead of generic
                // maps; a bare JSON null yields a null list, and the loop below then throws into
                // the catch.
                ArrayList<PackageInfoEntity> packageInfoList = new Gson().fromJson(jsonStr, new PackageInfoListTypeToken().getType());
                for (PackageInfoEntity entity : packageInfoList) {
                    // Bad entries do not fail the call; they are only logged and are serialised
                    // back as they came in.
                    if (entity != null && !TextUtils.isEmpty(entity.packageName)) {
                        entity.versionName = com.android.ex.chips.util.CloudUtils.getAppVersionName(CloudApplication.appContext, entity.packageName);
                        entity.versionCode = com.android.ex.chips.util.CloudUtils.getVersionCodeForPackage(CloudApplication.appContext, entity.packageName);
                        LogUtil2.error(tag, "zc packageName = " + entity.packageName + " versionName= " + entity.versionName
                                + " versionCode = " + entity.versionCode);
                    } else {
                        LogUtil2.error(tag, "getPackageInfo parse failed. error = illegal entity.");
                    }
                }
                // The value is a string that holds JSON, not a nested array, so the page must
                // parse it a second time.
                data.putOpt("packageInfoList", new Gson().toJson(packageInfoList));
            } else {
                success = false;
                LogUtil2.error(tag, "getPackageInfo failed. packageInfoList is empty.");
                errorMsg = "packageInfoList is empty";
            }
        } catch (Exception e) {
            success = false;
            LogUtil2.error(tag, "getPackageInfo put value failed. error = " + e.getMessage());
            errorMsg = e.getMessage();
        }
        // One callback per call: success only if no branch cleared the flag.
        if (success) {
            jsApiCallback.onSuccess(data);
        } else {
            jsApiCallback.onError(1, errorMsg);
        }
    }
}
