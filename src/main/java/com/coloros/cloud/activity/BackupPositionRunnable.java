/*
 * Captures the activity and one list position at construction, so running it later asks
 * BackupSettingsActivityNew to refresh only that item.
 */
package com.coloros.cloud.activity;

/**
 * Refreshes one position of BackupSettingsActivityNew.
 */
class BackupPositionRunnable implements Runnable {
    final BackupSettingsActivityNew activity;
    final int position;

    BackupPositionRunnable(BackupSettingsActivityNew activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.refreshItem(position);
    }
}
