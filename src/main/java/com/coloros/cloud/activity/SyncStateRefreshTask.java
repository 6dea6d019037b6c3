/*
 * Forwards an auto-pause for the item at position to the listener's activity through
 * onBackupAutoPause, skipping it once isNotDestroyed reports false.
 */
package com.coloros.cloud.activity;

class SyncStateRefreshTask implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final int position;

    SyncStateRefreshTask(SyncStatePreferenceActivity.SyncStateInfoListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void run() {
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onBackupAutoPause(position);
        }
    }
}
