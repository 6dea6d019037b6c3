/*
 * Reports, on the UI thread, an on/off flag for each registered sync agent except share modules,
 * keyed by agent name. Agents counted as sync modules all read the single timing-backup setting,
 * while the others read their own auto-sync preference. Any exception while building the object
 * turns the whole reply into error code 1 with the exception's message, so the page never gets a
 * partial map.
 */
package com.coloros.cloud.webext.js.cloudcommon;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.SyncAgentManager;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.webext.jsapi.BaseJsApiExecutor;

import java.util.Set;

import org.json.JSONObject;

@com.heytap.webview.extension.jsapi.JsApi(method = "getCloudSwitchStatus", product = "cloud_common", uiThread = true)
public class GetCloudSwitchStatusJsApi extends BaseJsApiExecutor {

    @Override
    public void execute(@Nullable Handler handler, @NonNull com.heytap.webview.extension.jsapi.JsApiHost jsApiHost, @NonNull com.heytap.webview.extension.jsapi.ApiArguments apiArguments, @NonNull com.heytap.webview.extension.jsapi.JsApiCallback jsApiCallback) {
        LogUtil2.info(tag, "js callback getCloudSwitchStatus = ");
        JSONObject data = new JSONObject();
        try {
            // Only the agent names are used; keys appear in the reply in this set's iteration
            // order.
            Set<String> agents = SyncAgentManager.getInstance(AppComponentImpl.getInstance()).getAgents().keySet();
            for (String agent : agents) {
                // share modules are skipped
                if (SyncConfigManager.isShareModule(agent)) {
                    continue;
                }
                // Example: with two sync-module agents, both get the same timing-backup boolean,
                // so that one preference flips both entries together.
                data.put(agent, SyncConfigManager.isInSyncModules(agent) ? PrefUtils.isTimingBackupEnabled(CloudApplication.appContext) : PrefUtils.isAgentAutoSyncEnabled(CloudApplication.appContext, agent));
            }
            LogUtil2.info(tag, data.toString());
            jsApiCallback.onSuccess(data);
        } catch (Exception e) {
            LogUtil2.error(tag, "GetCloudSwitchStatus fail:" + e.getMessage());
            jsApiCallback.onError(1, e.getMessage());
        }
    }
}
