package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Posted by BackupSettingsActivityNew when loading the device backups fails. No answer came from the server: the network error message.
 */
class NoResponseRunnable implements Runnable {
    final BackupSettingsActivityNew activity;

    NoResponseRunnable(BackupSettingsActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isNotDestroyed()) {
            activity.showToast(R.string.network_error);
        }
    }
}
