/*
 * Receives manual sync callbacks for contact history recovery and turns each one into a runnable
 * posted on the activity's messageHandler, so the activity methods run on that handler's thread
 * rather than on the caller's. Start, per-module end, all-modules end and stop each map to their
 * own runnable, and each of those runnables checks isDestroyed before it touches the activity.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import com.coloros.cloud.SyncStateInfoManager;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.util.LogUtil2;

class ContactHistoryRecoveryListener implements SyncStateInfoManager.ManualSyncCallback {
    final ContactHistoryActivity activity;

    ContactHistoryRecoveryListener(ContactHistoryActivity contactHistoryActivity) {
        this.activity = contactHistoryActivity;
    }

    @Override // com.coloros.cloud.SyncStateInfoManager.ManualSyncCallback
    public void onModuleStart(String module) {
        LogHelper.logInfo("Listener onManualRecoveryStart module=", module, "ContactHistoryActivity");
        this.activity.messageHandler.post(new ContactHistoryModuleRunnable(this, module));
    }

    @Override // com.coloros.cloud.SyncStateInfoManager.ManualSyncCallback
    public void onModuleEnd(String module, int sourceType, boolean isSuccess, SyncResult syncResult) {
        LogUtil2.info("ContactHistoryActivity", "Listener onManualRecoveryComplete module=" + module + " isSuccess=" + isSuccess);
        this.activity.messageHandler.post(new ContactHistoryRecoveryRunnable(this, module, isSuccess));
    }

    @Override // com.coloros.cloud.SyncStateInfoManager.ManualSyncCallback
    public void onAllModulesEnd(String module, int sourceType, boolean isSuccess, SyncResult syncResult) {
        // Logging happens on the callback thread before the post, so the log shows the event even
        // when the posted runnable later finds the activity destroyed.
        LogUtil2.info("ContactHistoryActivity", "Listener onManualRecoveryAllComplete module =" + module + " isSuccess =" + isSuccess);
        this.activity.messageHandler.post(new ContactHistoryCompleteRunnable(this, module, isSuccess));
    }

    @Override // com.coloros.cloud.SyncStateInfoManager.ManualSyncCallback
    public void onStopped() {
        LogUtil2.info("ContactHistoryActivity", "Listener onManualRecoveryStop");
        this.activity.messageHandler.post(new ContactHistoryStopRunnable(this));
    }
}
