/*
 * Asks the backup activity whether the selected device's restore data may be deleted, then whether
 * the deletion completed. On completion, it resets sync times for every sync module before handing
 * the result to the main thread.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.PrefUtils;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

/**
 * Background part of a delete-restore request. It ends by posting to activityHandler:
 * FinishActivityRunnable when the request is allowed, CancelDialogTask when it is not.
 */
class DeleteRestoreDataTask implements Runnable {
    final BackupDetailClickListener owner;
    final ColorRotatingSpinnerDialog dialog;

    DeleteRestoreDataTask(BackupDetailClickListener deviceDetailItemClickListener, ColorRotatingSpinnerDialog dialog) {
        this.owner = deviceDetailItemClickListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The event is reported before the allowed check, so refused attempts are counted too.
        CloudUtils.reportEvent("delete_restore_data_numbers");
        if (BackupDetailActivity.checkDeleteRestoreAllowed(owner.backupActivity, owner.deviceEntity.getDeviceSn())) {
            boolean checkDeleteRestoreDone = BackupDetailActivity.checkDeleteRestoreDone(owner.backupActivity, owner.deviceEntity.getDeviceSn());
            // Each module's stored last-sync time is reset to 0 only when the deletion is reported
            // done. A false result leaves the times alone but is still passed to
            // FinishActivityRunnable.
            if (checkDeleteRestoreDone) {
                for (String syncModule : SyncConfigManager.getSyncModules()) {
                    PrefUtils.putSyncLastTime(owner.backupActivity.activityContext, syncModule, 0, 0L);
                }
            }
            owner.backupActivity.activityHandler.post(new FinishActivityRunnable(this, checkDeleteRestoreDone));
            return;
        }
        owner.backupActivity.activityHandler.post(new CancelDialogTask(this));
    }
}
