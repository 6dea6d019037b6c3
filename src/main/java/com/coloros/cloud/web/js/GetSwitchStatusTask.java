/*
 * Runnable that answers a JS bridge request for module switch states: after a login check it
 * parses the params' switch_list array into strings, asks CloudSdkManager for their states and
 * returns them under switch_status. The response JSON carries code 103 when not logged in, 104 for
 * an empty or null list, 101 on any exception and 100 on success.
 */
package com.coloros.cloud.web.js;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.protocol.SwitchStateItem;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.web.jsbridge.JsBridgeCallback;
import com.android.ex.chips.util.CloudUtils;
import text.LogHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云空间内模块开关
 *
 */
final class GetSwitchStatusTask implements Runnable {
    final JsBridgeCallback jsCallback;
    final JSONObject params;

    GetSwitchStatusTask(JsBridgeCallback callback, JSONObject params) {
        this.jsCallback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        List<SwitchStateItem> result = null;
        boolean success = false;
        String message = null;
        JSONObject tempjsonObject = new JSONObject();
        try {
            //判断用户登录状态
            if (!AccountUtils.isLogin(CloudApplication.appContext)) {
                // This branch sends its own answer with success false and returns, so the shared
                // response at the end of run is skipped.
                tempjsonObject.put("code", 103);
                JsBridgeCallback.respond(jsCallback, false, tempjsonObject, "not login");
                LogUtil2.error("Web.JsCommonMethod", "getTargetCloudSwitchStatus is not login");
                return;
            }
            LogUtil2.debug("Web.JsCommonMethod", "getTargetCloudSwitchStatus data:" + params.toString());

            // getJSONArray throws when switch_list is missing or is not an array. The catch below
            // then reports code 101 with the exception message.
            String switchListStr = params.getJSONArray("switch_list").toString();
            // The array is turned back into JSON text and parsed by Gson through SwitchListToken
            // to get a typed List<String>.
            List<String> switchList = (List<String>) CloudUtils.fromJson(switchListStr, new SwitchListToken(this).getType());
            if (switchList != null && switchList.size() > 0) {
                result = CloudSdkManager.getInstance().getModuleSwitchStates(switchList);
                // The result list is serialized to JSON and wrapped in a JSONArray, so it nests in
                // the response as an array rather than as a string.
                tempjsonObject.put("switch_status", new JSONArray(CloudUtils.toJson(result)));
                tempjsonObject.put("code", 100);
                success = true;
            } else {
                message = "switch_list is empty";
                tempjsonObject.put("code", 104);
                LogUtil2.error("Web.JsCommonMethod", "getTargetCloudSwitchStatus:" + message);
            }
        } catch (Exception e) {
            message = e.getMessage();
            LogHelper.logError("getTargetCloudSwitchStatus:", message, "Web.JsCommonMethod");
            try {
                tempjsonObject.put("code", 101);
            } catch (JSONException e0) {
                LogHelper.logException(e, "getTargetCloudSwitchStatus 2:", "Web.JsCommonMethod");
            }
        }
        LogUtil2.info("Web.JsCommonMethod", "getTargetCloudSwitchStatus:" + tempjsonObject.toString());
        JsBridgeCallback.respond(jsCallback, success, tempjsonObject, message);
    }
}
