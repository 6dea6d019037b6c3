/*
 * Wraps a toast in a Runnable; when run it loads the usage error text from the activity's
 * resources and passes it to showToastMessage.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Shows the usage error message on BackupSettingsActivityNew.
 */
class BackupToastRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    BackupToastRunnable(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showToastMessage(activity.getString(R.string.cloud_drive_getusageexception));
    }
}
