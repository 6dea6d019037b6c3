/*
 * Runnable that calls the sync-state activity's idle handler, with no destroyed check of its own.
 */
package com.coloros.cloud.activity;

class SyncIdleTask implements Runnable {
    final SyncStatePreferenceActivity activity;

    SyncIdleTask(SyncStatePreferenceActivity syncStatePreferenceActivity) {
        this.activity = syncStatePreferenceActivity;
    }

    @Override
    public void run() {
        activity.onSyncIdle();
    }
}
