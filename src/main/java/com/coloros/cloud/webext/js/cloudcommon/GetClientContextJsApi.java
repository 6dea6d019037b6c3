/*
 * Answers the page's getClientContext call off the UI thread with a JSON object describing the
 * device, OS, region and this app, plus the current language settings. Device fields are gathered
 * only while the host still has an activity. If there is no activity, or any of those puts throws,
 * the object stays null and the page gets error code 1. Language fields are added in a separate
 * second step whose failure is only logged, so a success reply can lack them but never lacks the
 * device fields.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import org.json.JSONException;
import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getClientContext", product = "cloud_common", uiThread = false)
public class GetClientContextJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        // The activity decides whether an answer is possible at all, and it is also the context
        // for the IMEI and app version lookups.
        FragmentActivity activity = jsApiHost.getActivity();
        JSONObject jsonObject = null;
        LogUtil2.info(tag, "formatClientContext call.");
        if (activity != null) {
            try {
                JSONObject clientContext = new JSONObject();
                clientContext.put("imei", CloudDeviceInfo.getEncryptedImei(activity));
                clientContext.put("model", CloudDeviceInfo.getModel());
                clientContext.put("ColorOsVersion", CloudDeviceInfo.getOpporomVersion());
                clientContext.put("androidVersion", CloudDeviceInfo.getOsVersion());
                clientContext.put("romVersion", CloudDeviceInfo.getOtaVersion());
                clientContext.put("region", CloudDeviceInfo.getRegion(CloudApplication.appContext));
                clientContext.put("brand", CloudDeviceInfo.getBrand());
                clientContext.put("isOPPOExp", RuntimeEnvironment.isOppoExp);
                clientContext.put("packagename", "com.coloros.cloud");
                clientContext.put("appVersion", com.android.ex.chips.util.CloudUtils.getVersionCode(activity));
                clientContext.put("appName", "OPPO Cloud");
                // Assigned only after every put has succeeded, so a partly filled object is never
                // sent to the page.
                jsonObject = clientContext;
            } catch (JSONException e) {
                LogUtil2.errorWithCaller(tag, "exception = " + e.getMessage());
            }
        }
        if (jsonObject == null) {
            // Reached when the activity is gone or a device field failed, and in either case no
            // language fields are returned either.
            jsApiCallback.onError(1, "client context is null");
            return;
        }
        try {
            // Runs only on the success path and extends the same object, so the language keys sit
            // beside the device keys in one flat reply.
            jsonObject.put("language", CloudDeviceInfo.getLanguage());
            jsonObject.put("languageTag", CloudDeviceInfo.getLanguageTag());
        } catch (JSONException e) {
            LogUtil2.error(tag, "GetClientContext json put fail:" + e.getMessage());
        }
        jsApiCallback.onSuccess(jsonObject);
    }
}
