package com.coloros.cloud;

import android.os.Bundle;
import android.os.RemoteException;

import com.coloros.cloud.policy.SyncRequest;
import com.coloros.cloud.policy.SyncResult;
import com.coloros.cloud.scheduler.SyncCallback;
import com.coloros.cloud.util.LogUtil2;

/**
 * SyncStateInfoManager's listener on the scheduler: turns the start and end of each sync request
 * into the manager's manual-backup, manual-recovery and auto-sync notices. A result without error
 * codes counts as success.
 */
class SyncStateCallback implements SyncCallback {
    private static final String TAG = "SyncStateInfoManager";
    private static final int SYNC_TYPE_BACKUP = 0;
    private static final int SYNC_TYPE_RECOVERY = 1;
    final SyncStateInfoManager owner;

    SyncStateCallback(SyncStateInfoManager owner) {
        this.owner = owner;
    }

    /**
     * Progress of the running module, passed on to the state listeners and then kept in the
     * manager's progress table under module + indicator + sync type (the keys its
     * collectMatchingProcesses reads).
     */
    @Override
    public void onSyncEvent(int code, Bundle bundle) {
        for (ISyncStateInfoListener listener : owner.stateListeners) {
            try {
                listener.onProcess(code, bundle);
            } catch (RemoteException exp) {
                LogUtil2.error(TAG, exp.toString());
            }
        }
        synchronized (SyncStateInfoManager.class) {
            owner.processCounts.put(bundle.getString("MODULE") + bundle.getInt("INDICATOR")
                    + bundle.getInt("SYNC_TYPE"), code);
        }
    }

    @Override
    public void onSyncRequest(SyncRequest syncRequest) {
        String module = syncRequest.getModule();
        int syncType = syncRequest.getSyncType();
        if (syncRequest.isManualSource()) {
            if (syncType == SYNC_TYPE_BACKUP) {
                owner.onManualBackupModuleStart(module);
            } else if (syncType == SYNC_TYPE_RECOVERY) {
                owner.onManualRecoveryModuleStart(module);
            }
        } else {
            owner.onAutoSyncModuleStart(module, syncType);
        }
    }

    @Override
    public void onSyncResult(SyncRequest syncRequest, SyncResult syncResult) {
        String module = syncRequest.getModule();
        int syncType = syncRequest.getSyncType();
        int source = syncRequest.getRequestSource();
        int userId = syncRequest.getExtraFlags();
        boolean isSuccess = syncResult == null || syncResult.isEmpty();
        if (syncRequest.isManualSource()) {
            if (syncType == SYNC_TYPE_BACKUP) {
                owner.setManualBackupModuleEnd(userId, module, syncRequest, syncResult, isSuccess);
            } else if (syncType == SYNC_TYPE_RECOVERY) {
                owner.setManualRecoveryModuleEnd(userId, module, syncRequest, syncResult, isSuccess);
            }
        } else {
            owner.onAutoSyncModuleEnd(module, syncType, isSuccess);
        }
        owner.showResultToast(module, syncType, source, isSuccess);
    }
}
