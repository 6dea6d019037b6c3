package com.coloros.cloud.activity;

/**
 * Shows a fixed string resource through showMessage on the backup detail screen.
 */
class BackupDetailErrorRunnable implements Runnable {
    final BackupDetailActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        BackupDetailActivity backupDetailActivity = this.activity;
        backupDetailActivity.showToastMessage(backupDetailActivity.getString(2131755514));
    }

    BackupDetailErrorRunnable(BackupDetailActivity backupDetailActivity) {
        this.activity = backupDetailActivity;
    }
}
