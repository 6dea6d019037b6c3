/*
 * Backup-finish callback that calls the backup settings activity's resumeAfterNetworkChange when
 * onFinished fires.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.activity.BackupSettingsActivityNew.BackupFinishCallback;

class BackupSettingsCallback implements BackupFinishCallback {
    final BackupSettingsActivityNew activity;

    BackupSettingsCallback(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        activity.resumeAfterNetworkChange();
    }
}
