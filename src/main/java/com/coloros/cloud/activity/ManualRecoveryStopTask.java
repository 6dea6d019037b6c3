/*
 * Runnable that re-checks the recovery state on the contact history activity after a manual
 * recovery stops, skipping the check once the activity is destroyed.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import android.os.RemoteException;

class ManualRecoveryStopTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;

    ManualRecoveryStopTask(ContactHistoryActivity.SyncStateInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (!listener.owner.isDestroyed()) {
                listener.owner.checkRecoveryState();
            }
        } catch (RemoteException e) {
            LogHelper.logError("onManualRecoveryStop e=", e, "ContactHistoryActivity");
        }
    }
}
