package com.coloros.cloud.activity;

/**
 * Tells the sync state screen that syncing is idle.
 */
class SyncStateRefreshTask2 implements Runnable {
    final SyncStatePreferenceActivity activity;

    SyncStateRefreshTask2(SyncStatePreferenceActivity syncStatePreferenceActivity) {
        this.activity = syncStatePreferenceActivity;
    }

    @Override
    public void run() {
        activity.onSyncIdle();
    }
}
