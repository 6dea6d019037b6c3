/*
 * Holds the backup settings activity so that a dialog click can close the dialog and then resume
 * that activity's manual backup.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class BackupSettingsDismissListener implements DialogInterface.OnClickListener {
    final BackupSettingsActivityNew activity;

    BackupSettingsDismissListener(BackupSettingsActivityNew backupSettingsActivityNew) {
        activity = backupSettingsActivityNew;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses first, so resumeManualBackup runs with the dialog already closed.
        dialog.dismiss();
        activity.resumeManualBackup();
    }
}
