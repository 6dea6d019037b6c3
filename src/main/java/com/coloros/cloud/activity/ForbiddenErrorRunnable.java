package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Posted to activityHandler when a backup request is refused (HTTP 403): the server error message with
 * the code, on the backup detail screen.
 */
class ForbiddenErrorRunnable implements Runnable {
    final BackupDetailActivity activity;
    final int code;

    ForbiddenErrorRunnable(BackupDetailActivity activity, int code) {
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
