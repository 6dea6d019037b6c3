package com.coloros.cloud.activity;

/**
 * Runs 1 s after a manual backup succeeded: reloads the device backups so the list shows the new
 * backup date and size.
 */
class BackupSuccessRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    BackupSuccessRunnable(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isNotDestroyed()) {
            activity.loadRecoveryDevices();
        }
    }
}
