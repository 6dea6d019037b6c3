/*
 * Runnable that cancels the delete-progress dialog when the deletion is refused, skipping the
 * cancel once the backup activity is destroyed.
 */
package com.coloros.cloud.activity;

class CancelDialogTask implements Runnable {
    final DeleteRestoreDataTask owner;

    CancelDialogTask(DeleteRestoreDataTask deleteRestoreData) {
        this.owner = deleteRestoreData;
    }

    @Override
    public void run() {
        if (!owner.owner.backupActivity.isNotDestroyed()) {
            return;
        }
        owner.dialog.cancel();
    }
}
