/*
 * Refreshes the backup detail only while the activity reports it is not destroyed, so running
 * after teardown does nothing.
 */
package com.coloros.cloud.activity;

class BackupDetailCheckRunnable implements Runnable {
    final BackupDetailActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        if (!this.activity.isNotDestroyed()) {
            return;
        }
        this.activity.refreshBackupDetail();
    }

    BackupDetailCheckRunnable(BackupDetailActivity backupDetailActivity) {
        this.activity = backupDetailActivity;
    }
}
