/*
 * Defers a call to the activity's handleStep with the position captured at construction, so a
 * later run still uses that position.
 */
package com.coloros.cloud.activity;

class BackupDetailStepRunnable implements Runnable {
    final int position;
    final BackupDetailActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        this.activity.handleStep(this.position);
    }

    BackupDetailStepRunnable(BackupDetailActivity backupDetailActivity, int position) {
        this.activity = backupDetailActivity;
        this.position = position;
    }
}
