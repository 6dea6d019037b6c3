/*
 * Runnable that makes the backup settings activity load its recovery devices each time it runs.
 */
package com.coloros.cloud.activity;

class BackupSettingsSyncRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    BackupSettingsSyncRunnable(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadRecoveryDevices();
    }
}
