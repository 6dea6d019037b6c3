/*
 * Ends the backup activity reached through the delete task's owner: when it is not destroyed, the
 * loading dialog is hidden and then the activity is finished; otherwise nothing happens.
 */
package com.coloros.cloud.activity;

class FinishActivityRunnable implements Runnable {
    final boolean flag;
    final DeleteRestoreDataTask deleteTask;

    @Override // java.lang.Runnable
    public void run() {
        if (!this.deleteTask.owner.backupActivity.isNotDestroyed()) {
            return;
        }
        boolean isSuccess = this.flag;
        this.deleteTask.owner.backupActivity.hideLoadingDialog();
        this.deleteTask.owner.backupActivity.finish();
    }

    FinishActivityRunnable(DeleteRestoreDataTask deleteRestoreDataTask, boolean flag) {
        this.deleteTask = deleteRestoreDataTask;
        this.flag = flag;
    }
}
