/*
 * Reports a sync failure to the activity reached through the listener, but only while that
 * activity is not destroyed, so a late stop does not touch a closed screen.
 */
package com.coloros.cloud.activity;

import text.LogHelper;

import android.os.RemoteException;

/**
 * Provides used by the user interface thread to handle
 * the manual recovery stop.
 */
class SyncStateStopRunnable implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;

    SyncStateStopRunnable(SyncStatePreferenceActivity.SyncStateInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (listener.activity.isNotDestroyed()) {
                listener.activity.onSyncFailed();
            }
        } catch (RemoteException e) {
            LogHelper.logThrowable("onManualRecoveryStop e=", e, "SyncStatePreferenceFragment");
        }
    }
}
