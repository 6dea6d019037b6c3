/*
 * Runnable that applies one module's auto-sync switch from an Intent's extras. For a logged-in
 * account it reads the module name and target state, exits when the name is empty or the module is
 * in SyncConfigManager's sync modules, then sets auto-sync on the scheduler and updates the stored
 * sync state. When note soft delete is supported, it also writes the note switch state. It then
 * asks the agent manager to update its policy.
 */
package com.coloros.cloud.switchtasks;

import text.LogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class IntentSwitchTask implements Runnable {
    final Intent intent;

    IntentSwitchTask(CloudSdkManager manager, Intent intent) {
        this.intent = intent;
    }

    @Override
    public void run() {
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.warning(CloudSdkManager.getTag(), " isLogin is false. do nothing.");
            return;
        }
        String moduleName = null;
        boolean enable = false;
        // If the intent has no extras, getExtras returns null and getString throws; the exception
        // is logged, moduleName stays null, and the empty check below ends the task.
        try {
            Bundle bundle = intent.getExtras();
            moduleName = bundle.getString("key_cloud_current_module_name");
            enable = intent.getBooleanExtra("key_cloud_module_switch_state", false);
        } catch (Exception e) {
            String tag = CloudSdkManager.getTag();
            LogHelper.logException(e, LogHelper.newBuilder("get extra from intent error: "), tag);
        }
        if (TextUtils.isEmpty(moduleName)) {
            LogUtil2.info(CloudSdkManager.getTag(), " moduleName is empty. do nothing.");
            return;
        }
        SchedulerManager smc = AppComponentImpl.getInstance().getSyncManager();
        // A missing scheduler ends the task, and so does a module that is in the sync modules;
        // only modules outside that set are switched here.
        if (smc == null || SyncConfigManager.isInSyncModules(moduleName)) {
            return;
        }
        smc.setAutoSyncEnabled(moduleName, enable, true);
        com.android.ex.chips.util.CloudUtils.updateSyncState(moduleName, enable, "");
        // With note soft delete supported, the note switch is also written: as an integer when the
        // soft change switch is supported, otherwise as the boolean enable value.
        if (SyncConfigManager.isNoteSoftDeleteSupported(CloudApplication.appContext)) {
            if (SyncConfigManager.isNoteSoftChangeSwitchSupported(CloudApplication.appContext)) {
                CloudUtils.setModuleSwitchStateWithInt(CloudApplication.appContext, "note", 2,true);
            } else {
                CloudUtils.setModuleSwitchState(CloudApplication.appContext, "note", enable, true);
            }

        }
        // The policy update runs after all state writes, so it sees the new values.
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
    }
}
