/*
 * Runnable that applies one module's sync switch. Album goes to the gallery through the owner,
 * with no scheduler involved. Note, bookmark/news and contact set auto-sync on the
 * SchedulerManager and record the new state, then trigger an agent policy update and the owner's
 * notifyListeners. Any other module, or a missing scheduler, only logs an error.
 */
package com.coloros.cloud.switchtasks;

import text.LogHelper;

import android.content.Context;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.scheduler.SchedulerManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class OneModuleSwitchTask implements Runnable {
    final CloudSdkManager owner;
    final String moduleName;
    final boolean enabled;
    final Context context;

    OneModuleSwitchTask(CloudSdkManager owner, String moduleName, boolean enabled, Context context) {
        this.owner = owner;
        this.moduleName = moduleName;
        this.enabled = enabled;
        this.context = context;
    }

    @Override
    public void run() {
        // Album returns early after reporting, sending the state to the gallery and notifying, so
        // it skips both the scheduler and the policy update and listener notification at the end.
        if ("album".equals(moduleName)) {
            CloudUtils.reportCommonSwitch(RuntimeEnvironment.getRawEnterId(), "album", true);
            owner.sendSyncSwitchStateToGallery(enabled, moduleName);
            owner.notifyModuleSwitchChanged(context, moduleName);
            return;
        }
        SchedulerManager schedulerManager = AppComponentImpl.getInstance().getSyncManager();
        // A null scheduler ends the task with only an error log; no state is written and nothing
        // is notified.
        if (schedulerManager == null) {
            LogUtil2.error(CloudSdkManager.getTag(), LogHelper.newBuilder("openOneModuleSyncSwitch schedulerManager is null! module =").append(moduleName).toString());
            return;
        }
        // When note soft delete is supported, the switch is stored as an integer: enabled true
        // writes 2 and false writes 0. Unlike the other modules, this setAutoSyncEnabled call
        // passes false as its third argument. When soft delete is not supported, "note" falls to
        // the unsupported branch.
        if ("note".equals(moduleName) && SyncConfigManager.isNoteSoftDeleteSupported(CloudApplication.appContext)) {
            schedulerManager.setAutoSyncEnabled("note", enabled, false);
            CloudUtils.setModuleSwitchStateWithInt(CloudApplication.appContext, "note", enabled?2:0, true);
            owner.notifyModuleSwitchChanged(context, moduleName);
            com.android.ex.chips.util.CloudUtils.updateSyncState("note", enabled, moduleName);
        } else if ("bookmark".equals(moduleName) || "news".equals(moduleName)) {
            if (SyncConfigManager.isBookmarkSoftDeleteSupported(CloudApplication.appContext)) {
                schedulerManager.setAutoSyncEnabled("bookmark", enabled, true);
                com.android.ex.chips.util.CloudUtils.updateSyncState("bookmark", enabled, moduleName);
            }
            if (SyncConfigManager.isNewsSoftDeleteSupported(CloudApplication.appContext)) {
                schedulerManager.setAutoSyncEnabled("news", enabled, true);
                com.android.ex.chips.util.CloudUtils.updateSyncState("news", enabled, moduleName);
            }
            // Listeners are notified even when neither soft-delete check passed and no state
            // changed.
            owner.notifyModuleSwitchChanged(context, moduleName);
        } else if ("contact".equals(moduleName)) {
            schedulerManager.setAutoSyncEnabled("contact", enabled, true);
            owner.notifyModuleSwitchChanged(context, moduleName);
            com.android.ex.chips.util.CloudUtils.updateSyncState("contact", enabled, moduleName);
        } else {
            LogUtil2.error(CloudSdkManager.getTag(), LogHelper.newBuilder("openOneModuleSyncSwitch module is not support! module =").append(moduleName).toString());
            return;
        }
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
        owner.notifyListeners();
    }
}
