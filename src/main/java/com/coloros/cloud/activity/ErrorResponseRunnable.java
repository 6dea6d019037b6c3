package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Posted by BackupSettingsActivityNew when loading the device backups fails. The server answered with an error code: the server error message.
 */
class ErrorResponseRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    ErrorResponseRunnable(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isNotDestroyed()) {
            activity.showToast(R.string.error_server);
        }
    }
}
