/*
 * Handles confirmation of backup over mobile data. It first sets the sync manager's allowed
 * network type to 1. It then either auto-runs the manual backup, or, when the network check fails
 * and dialogFlag is set, starts a manual backup and reports it as a mobile-connection backup.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

import java.util.HashMap;
import java.util.Map;

class BackupSettingsMobileDataDialogListener implements DialogInterface.OnClickListener {
    final BackupSettingsActivityNew activity;

    BackupSettingsMobileDataDialogListener(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.syncManager != null) {
            activity.syncManager.setAllowedNetworkType(1);
        }
        // This check runs after the network type is changed, so it sees the new setting.
        if (activity.isNetworkAllowed()) {
            LogUtil2.debug("BackupSettingsActivity", "showConfirmUsingMobileDataDialog had undone task auto run");
            activity.syncManager.autoRunManualBackup();
        } else if (activity.dialogFlag) {
            LogUtil2.debug("BackupSettingsActivity", " mobile data network enter start");
            activity.startManualBackup();
            Map<String, String> map = new HashMap<>();
            map.put("connection_type", "connection_mobile");
            CloudUtils.reportCommonEvent("manual_backup_data_numbers", map);
        } else {
            LogUtil2.debug("BackupSettingsActivity", " mobile data network enter auto run");
            activity.syncManager.autoRunManualBackup();
        }
    }
}
