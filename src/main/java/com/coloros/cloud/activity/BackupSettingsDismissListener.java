package com.coloros.cloud.activity;

import android.content.DialogInterface;

class BackupSettingsDismissListener implements DialogInterface.OnClickListener {
    final BackupSettingsActivityNew activity;

    BackupSettingsDismissListener(BackupSettingsActivityNew backupSettingsActivityNew) {
        activity = backupSettingsActivityNew;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dismisses first, so resumeManualBackup runs with the dialog already closed.
        dialogInterface.dismiss();
        activity.resumeManualBackup();
    }
}
