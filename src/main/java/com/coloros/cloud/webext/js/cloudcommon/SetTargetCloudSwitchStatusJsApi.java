/*
 * Sets the sync switches of the modules a page names, off the UI thread. The page sends a
 * switch_status array of SwitchStateItem objects. The array is parsed with Gson through
 * SwitchStateListTypeToken and passed to CloudSdkManager.syncModuleSwitchStates. The states that
 * call returns go back to the page under switch_status, with code 100. A logged-out account gets
 * error 103, an empty list error 104, and any exception error 101.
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
import com.heytap.webview.extension.jsapi.ApiArguments;
import com.heytap.webview.extension.jsapi.JsApi;
import com.heytap.webview.extension.jsapi.JsApiCallback;
import com.heytap.webview.extension.jsapi.JsApiHost;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置云空间内指定模块的开关
 */
@JsApi(method = "setTargetCloudSwitchStatus", product = "cloud_common", uiThread = false)
public class SetTargetCloudSwitchStatusJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull JsApiHost jsApiHost,
                        @NonNull ApiArguments apiArguments, @NonNull JsApiCallback jsApiCallback) {
        String errorMsg = null;
        boolean success = false;
        // Stays 104 unless the catch sets 101; on the success path it is not sent.
        int code = 104;
        JSONObject response = new JSONObject();
        try {
            if (!AccountUtils.isLogin(CloudApplication.appContext)) {
                jsApiCallback.onError(103, "not login");
                LogUtil2.error(tag, "setTargetCloudSwitchStatus is not login");
                return;
            }
            LogUtil2.debug(tag, "setTargetCloudSwitchStatus data:" + apiArguments.toString());
            // getJSONArray throws when switch_status is missing or is not an array, which lands in
            // the catch as code 101.
            String json = apiArguments.getParams().getJSONArray("switch_status").toString();
            List<SwitchStateItem> items = com.android.ex.chips.util.CloudUtils.fromJson(json,
                    new SwitchStateListTypeToken().getType());
            // An empty array parses to an empty list and ends as error 104 with "switch_status is
            // empty".
            if (items != null && items.size() > 0) {
                List<SwitchStateItem> states = CloudSdkManager.getInstance().syncModuleSwitchStates(items);
                response.put("switch_status", new JSONArray(com.android.ex.chips.util.CloudUtils.toJson(states)));
                response.put("code", 100);
                success = true;
            } else {
                errorMsg = "switch_status is empty";
                // The code field inside response reaches the page only on success; on failure
                // response is only logged, and the page gets code and errorMsg instead.
                response.put("code", 104);
                LogUtil2.error(tag, "setTargetCloudSwitchStatus:" + errorMsg);
            }
        } catch (Exception e) {
            errorMsg = e.getMessage();
            code = 101;
            LogUtil2.error(tag, "setTargetCloudSwitchStatus:" + errorMsg);
            try {
                response.put("code", 101);
            } catch (JSONException e2) {
                LogUtil2.error(tag, "setTargetCloudSwitchStatus 2:" + e.getMessage());
            }
        }
        LogUtil2.info(tag, "setTargetCloudSwitchStatus:" + response.toString());
        if (success) {
            jsApiCallback.onSuccess(response);
        } else {
            // errorMsg can be null when the exception carried no message.
            jsApiCallback.onError(code, errorMsg);
        }
    }
}
