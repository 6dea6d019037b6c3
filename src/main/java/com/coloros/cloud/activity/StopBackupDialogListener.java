/*
 * Handles a dialog click by reporting the stop_manual_backup event, closing the dialog and putting
 * the backup settings activity into its stop state, in that order.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;

class StopBackupDialogListener implements DialogInterface.OnClickListener {
    final BackupSettingsActivityNew activity;

    StopBackupDialogListener(BackupSettingsActivityNew backupSettingsActivityNew) {
        activity = backupSettingsActivityNew;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudUtils.reportEvent("stop_manual_backup");
        dialog.dismiss();
        activity.enterStopState();
    }
}
