package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.util.LogUtil2;

/**
 * Reports a failed device info request for a module, marking it as a network error when offline.
 */
class RecoveryDeviceInfoTask implements Runnable {
    final RecoveryResultTask owner;

    RecoveryDeviceInfoTask(RecoveryResultTask recoveryResultTask) {
        owner = recoveryResultTask;
    }

    @Override
    public void run() {
        // Starts at code 9. Code 6 replaces it only when CloudUtils.hasConnectedNetwork is false for the activity. No other
        // input changes the code.
        SyncResult syncResult = new SyncResult();
        LogUtil2.debug(BaseProcessActivity.TAG, "requestRecoveryDeviceInfo false");
        syncResult.networkException = 9;
        if (!CloudUtils.hasConnectedNetwork(owner.owner.activity)) {
            syncResult.networkException = 6;
        }
        RecoveryResultTask recoveryResultTask = owner;
        // Always reports 0 with the built result for the module kept by the enclosing
        // RecoveryResultTask.
        recoveryResultTask.owner.activity.onSyncCompleted(recoveryResultTask.module, 0, syncResult);
    }
}
