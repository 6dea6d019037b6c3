/*
 * Forwards a click on the manual-backup control to the activity's onBackupButtonClick after
 * logging it. The clicked view itself is not used.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.util.LogUtil2;

class ManualBackupClickListener implements View.OnClickListener {
    final BackupSettingsActivityNew activity;

    ManualBackupClickListener(BackupSettingsActivityNew activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View view) {
        LogUtil2.debug("BackupSettingsActivity", "onPreferenceTreeClick manual backup");
        this.activity.onBackupButtonClick();
    }
}
