/*
 * Receives manual recovery callbacks for the sync state activity and turns each into one log line
 * and one task posted to the activity's handler. The tasks keep a reference to this object and
 * reach the activity through its activity field. All activity work for these events therefore runs
 * on that handler's thread.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.util.LogUtil2;

/**
 * Forwards manual recovery callbacks to the activity on its handler.
 */
class SyncStateCallbackHandler implements SyncStateInfoManager.ManualSyncCallback {
    final SyncStatePreferenceActivity activity;

    SyncStateCallbackHandler(SyncStatePreferenceActivity syncStatePreferenceActivity) {
        activity = syncStatePreferenceActivity;
    }

    /**
     * Every callback is posted to activity.handler instead of touching the activity directly. The
     * completion and stop tasks recheck isNotDestroyed when run.
     */
    @Override
    public void onModuleStart(String module) {
        LogHelper.log("Listener onManualRecoveryStart module=", module, "SyncStatePreferenceFragment");
        activity.handler.post(new SyncCancelTask(this, module));
    }

    @Override
    public void onModuleEnd(String module, int sourceType, boolean isSuccess, SyncResult syncResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("Listener onManualRecoveryComplete module=");
        sb.append(module);
        sb.append(" isSuccess=");
        sb.append(isSuccess);
        LogUtil2.info("SyncStatePreferenceFragment", sb.toString());
        // sourceType and syncResult are not passed on; only module and isSuccess reach the task.
        activity.handler.post(new ManualRecoveryCompleteTask(this, module, isSuccess));
    }

    @Override
    public void onAllModulesEnd(String module, int sourceType, boolean isSuccess, SyncResult syncResult) {
        StringBuilder sb = new StringBuilder();
        sb.append("Listener onManualRecoveryAllComplete module =");
        sb.append(module);
        sb.append(" isSuccess =");
        sb.append(isSuccess);
        LogUtil2.info("SyncStatePreferenceFragment", sb.toString());
        // Same shape as onModuleEnd but marks the end of the whole run; sourceType and syncResult
        // are dropped here too.
        activity.handler.post(new ManualRecoveryAllCompleteTask(this, module, isSuccess));
    }

    @Override
    public void onStopped() {
        LogUtil2.info("SyncStatePreferenceFragment", "Listener onManualRecoveryStop");
        // Carries no data; the stop task only tells the activity that manual recovery stopped.
        activity.handler.post(new ManualRecoveryStoppedTask(this));
    }
}
