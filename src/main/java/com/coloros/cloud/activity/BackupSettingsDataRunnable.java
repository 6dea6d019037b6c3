/*
 * Runnable that refreshes the activity's device list with the selected items, or with null when
 * timed backup is off; the loader argument is not kept.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.PrefUtils;

import java.util.List;

class BackupSettingsDataRunnable implements Runnable {
    final List selectedItems;

    final BackupSettingsActivityNew activity;

    BackupSettingsDataRunnable(BackupSettingsActivityNew.DeviceListLoader loader, BackupSettingsActivityNew activity,
            List selectedItems) {
        this.activity = activity;
        this.selectedItems = selectedItems;
    }

    @Override
    public void run() {
        // The refresh is skipped once the activity is no longer alive or is finishing.
        if (activity.isActivityAlive() && !activity.isFinishing()) {
            boolean isTimingBackupEnable = PrefUtils.isTimingBackupEnabled(CloudApplication.appContext);
            activity.refreshDeviceList(isTimingBackupEnable ? selectedItems : null);
        }
    }
}
