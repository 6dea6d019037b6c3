/*
 * Shows the error_server string through the backup detail activity's showToastMessage, with the
 * same code as BackupDetailErrorRunnable.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;

class BackupDetailToastRunnable implements Runnable {
    final BackupDetailActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        this.activity.showToastMessage(this.activity.getString(R.string.error_server));
    }

    BackupDetailToastRunnable(BackupDetailActivity backupDetailActivity) {
        this.activity = backupDetailActivity;
    }
}
