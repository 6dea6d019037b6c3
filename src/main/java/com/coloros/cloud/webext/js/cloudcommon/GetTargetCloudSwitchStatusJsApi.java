/*
 * Looks up the switch state of the modules a logged-in page names in switch_list and returns them
 * as a JSON array under switch_status, with code 100. When no account is logged in, the call is
 * refused with code 103 before any argument is read. An empty list ends in error code 104, and any
 * exception, including a missing switch_list, ends in code 101. In those two cases the code is
 * also written into a response object that is only logged, because onError receives just the code
 * and message.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.protocol.SwitchStateItem;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getTargetCloudSwitchStatus", product = "cloud_common", uiThread = false)
public class GetTargetCloudSwitchStatusJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        String errorMsg = null;
        boolean success = false;
        // Default error code, used for the empty-list branch; only the catch block changes it to
        // 101.
        int code = 104;
        JSONObject response = new JSONObject();
        try {
            if (!AccountUtils.isLogin(CloudApplication.appContext)) {
                jsApiCallback.onError(103, "not login");
                LogUtil2.error(tag, "getTargetCloudSwitchStatus is not login");
                return;
            }
            LogUtil2.debug(tag, "getTargetCloudSwitchStatus data:" + apiArguments.toString());
            // getJSONArray throws when switch_list is missing or is not an array, which lands in
            // the catch with code 101.
            String json = apiArguments.getParams().getJSONArray("switch_list").toString();
            List<String> modules = com.android.ex.chips.util.CloudUtils.fromJson(json,
                    new StringListTypeToken().getType());
            if (modules != null && modules.size() > 0) {
                List<SwitchStateItem> states = CloudSdkManager.getInstance().getModuleSwitchStates(modules);
                // The states are serialised to a string and parsed again, so the reply holds a
                // real JSONArray rather than a quoted string.
                JSONArray jsonArray = new JSONArray(com.android.ex.chips.util.CloudUtils.toJson(states));
                response.put("switch_status", jsonArray);
                response.put("code", 100);
                success = true;
            } else {
                errorMsg = "switch_list is empty";
                response.put("code", 104);
                LogUtil2.error(tag, "getTargetCloudSwitchStatus:" + errorMsg);
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            code = 101;
            LogUtil2.error(tag, "getTargetCloudSwitchStatus:" + errorMsg);
            try {
                response.put("code", 101);
            } catch (JSONException e2) {
                LogUtil2.error(tag, "getTargetCloudSwitchStatus 2:" + e.getMessage());
            }
        }
        // Logged on every path that gets this far, including errors, so the code the page was sent
        // can be matched in the log.
        LogUtil2.info(tag, "getTargetCloudSwitchStatus:" + response.toString());
        if (success) {
            jsApiCallback.onSuccess(response);
        } else {
            jsApiCallback.onError(code, errorMsg);
        }
    }
}
