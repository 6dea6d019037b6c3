package com.coloros.cloud.activity;

import android.os.RemoteException;

import com.coloros.cloud.util.LogUtil2;

/**
 * Posted from ContactHistoryActivity.onCreate: reads the state of a contact restore that may
 * already be running once the screen is up.
 */
class ContactHistoryStateRunnable implements Runnable {
    final ContactHistoryActivity activity;

    ContactHistoryStateRunnable(ContactHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isDestroyed()) {
            return;
        }
        try {
            activity.checkRecoveryState();
        } catch (RemoteException e) {
            LogUtil2.error("ContactHistoryActivity", "checkRecoveryState failed. error = " + e);
        }
    }
}
