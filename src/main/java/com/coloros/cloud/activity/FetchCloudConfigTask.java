/*
 * When run, logs, calls CloudCoverConfig.getBackupCoverTime and discards its result, then records
 * through CoverPrefUtils that the first backup is past. The activity passed to the constructor is
 * not kept.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.cloudconfig.CloudCoverConfig;
import com.coloros.cloud.util.LogUtil2;

class FetchCloudConfigTask implements Runnable {
    FetchCloudConfigTask(BackupSettingsActivityNew backupActivity) {
    }

    @Override
    public void run() {
        LogUtil2.debug("BackupSettingsActivity", "fetchCloudConfig");
        CloudCoverConfig.getInstance().getBackupCoverTime();
        CoverPrefUtils.setNotFirstBackup(CloudApplication.appContext);
    }
}
