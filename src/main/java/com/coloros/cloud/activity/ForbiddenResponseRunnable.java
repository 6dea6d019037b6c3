package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Posted by BackupSettingsActivityNew when the server refuses the device list (HTTP 403): the
 * server error message with the code.
 */
class ForbiddenResponseRunnable implements Runnable {
    final BackupSettingsActivityNew activity;
    final int code;

    ForbiddenResponseRunnable(BackupSettingsActivityNew activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        if (activity.isNotDestroyed()) {
            activity.showToastMessage(activity.getString(R.string.error_server) + " (" + code + ")");
        }
    }
}
