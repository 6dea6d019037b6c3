/*
 * Dialog confirm handler that sets the sync manager's allowed network type to 1, shows the device
 * dialog, and reports a restore event tagged with the mobile connection type.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.SyncStateInfoManager;

import java.util.HashMap;
import java.util.Map;

class RestoreDataClickListener implements DialogInterface.OnClickListener {
    final BackupDetailActivity activity;

    RestoreDataClickListener(BackupDetailActivity backupDetailActivity) {
        this.activity = backupDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncStateInfoManager syncStateInfoManager = activity.syncManager;
        // Without a sync manager the network type is left unchanged, but the device dialog and the
        // event still happen.
        if (syncStateInfoManager != null) {
            syncStateInfoManager.setAllowedNetworkType(1);
        }
        this.activity.showDeviceDialog();
        Map<String, String> map = new HashMap<>();
        map.put("connection_type", "connection_mobile");
        CloudUtils.reportCommonEvent("restore_data_numbers", map);
    }
}
