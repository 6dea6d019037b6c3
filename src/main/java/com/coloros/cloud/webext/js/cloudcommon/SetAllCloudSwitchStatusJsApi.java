/*
 * Turns every cloud sync module switch on or off at a page's request, off the UI thread. With no
 * logged-in account it refuses with code 103. Otherwise it reports the switch change, then asks
 * CloudSdkManager to set all modules except find-my-phone to the requested state, tagging the
 * source as "WEB", and answers success.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import org.json.JSONObject;

/**
 * 打开或关闭全部云同步开关
 */
@JsApi(
        product = "cloud_common",
        method = "setAllCloudSwitchStatus",
        uiThread = false)
public class SetAllCloudSwitchStatusJsApi extends BaseJsApiExecutor {
    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments args, @NonNull JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "setAllCloudSwitchStatus call.");
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.error(tag, "account is not login!!! ");
            jsApiCallback.onError(103, "not login");
            return;
        }
        // A missing switch_status reads as false, so a call without it turns the switches off.
        boolean status = args.getBoolean("switch_status", false);
        // The report goes out before the switches change, with "switch_all" as the item and this
        // class's name as the source.
        CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "SetAllCloudSwitchStatusJsApi", status);
        CloudSdkManager.getInstance().openAllModuleSyncSwitchExceptFindMyPhone(status, true, "WEB");
        LogUtil2.info(tag, "setAllCloudSwitchStatus status = " + status);
        jsApiCallback.onSuccess(new JSONObject());
    }
}
