/*
 * Runnable that applies module switch states sent by a web page: after a login check it parses the
 * params' switch_status array into SwitchStateItem objects, passes them to
 * CloudSdkManager.syncModuleSwitchStates and returns the resulting states. The response JSON
 * carries code 103 when not logged in, 104 for an empty or null list, 101 on any exception and 100
 * on success.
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
 * 设置云空间内模块开关
 *
 */
final class SetSwitchStatusTask implements Runnable {
    final JsBridgeCallback jsCallback;
    final JSONObject params;

    SetSwitchStatusTask(JsBridgeCallback callback, JSONObject params) {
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
                // This branch answers by itself with success false and returns, skipping the
                // shared response at the end.
                tempjsonObject.put("code", 103);
                JsBridgeCallback.respond(jsCallback, false, tempjsonObject, "not login");
                LogUtil2.error("Web.JsCommonMethod", "setTargetCloudSwitchStatus is not login");
                return;
            }
            LogUtil2.debug("Web.JsCommonMethod", "setTargetCloudSwitchStatus data:" + params.toString());

            // A missing or non-array switch_status throws JSONException, which the catch below
            // reports as code 101 with its message.
            String switchStatusStr = params.getJSONArray("switch_status").toString();
            // Gson rebuilds typed items from the array's JSON text through SwitchStateListToken.
            List<SwitchStateItem> switchStatusList = (List<SwitchStateItem>) CloudUtils.fromJson(switchStatusStr,
                    new SwitchStateListToken(this).getType());
            if (switchStatusList != null && switchStatusList.size() > 0) {
                result = CloudSdkManager.getInstance().syncModuleSwitchStates(switchStatusList);
                // The list returned by the sync, not the input list, is sent back under
                // switch_status as a nested array.
                tempjsonObject.put("switch_status", new JSONArray(CloudUtils.toJson(result)));
                tempjsonObject.put("code", 100);
                success = true;
            } else {
                message = "switch_status is empty";
                tempjsonObject.put("code", 104);
                LogUtil2.error("Web.JsCommonMethod", "setTargetCloudSwitchStatus:" + message);
            }
        } catch (Exception e) {
            // Any failure lands here, including a null params object. success stays false and the
            // message is the exception's.
            message = e.getMessage();
            LogHelper.logError("setTargetCloudSwitchStatus:", message, "Web.JsCommonMethod");
            try {
                tempjsonObject.put("code", 101);
            } catch (JSONException e0) {
                LogHelper.logException(e, "setTargetCloudSwitchStatus 2:", "Web.JsCommonMethod");
            }
        }
        LogUtil2.info("Web.JsCommonMethod", "setTargetCloudSwitchStatus:" + tempjsonObject.toString());
        JsBridgeCallback.respond(jsCallback, success, tempjsonObject, message);
    }
}
