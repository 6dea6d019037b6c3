/*
 * On a backup finish callback, acts only once the manual backup has completed. It sets state 6
 * when fewer data items finished than the total, for example 3 of 5, and state 5 otherwise, then
 * removes the manual-backup self-protection.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.util.SelfProtectUtils;

class ManualBackupTriggerListener implements
        BackupSettingsActivityNew.BackupFinishCallback {
    final BackupSettingsActivityNew activity;

    ManualBackupTriggerListener(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    public void onFinished() {
        if (activity.manualBackupCompleted) {
            if (activity.manualBackupDataFinishCount < activity.manualBackupDataTotalCount) {
                activity.setManualBackupState(6);
            } else {
                activity.setManualBackupState(5);
            }
            SelfProtectUtils.getInstance(activity.activityContext)
                    .removeProtect("type_manual_backup");
        }
    }
}
