/*
 * Forwards an auto-run for the item at position to the listener's activity through
 * onBackupAutoRun, skipping it once isNotDestroyed reports false.
 */
package com.coloros.cloud.activity;

class SyncStateUpdateTask implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final int position;

    SyncStateUpdateTask(SyncStatePreferenceActivity.SyncStateInfoListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onBackupAutoRun(position);
        }
    }
}
