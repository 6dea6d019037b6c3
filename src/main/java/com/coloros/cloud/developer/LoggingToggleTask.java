/*
 * Carries the logging switch's new value. When run, it starts or stops a session on the activity's
 * manager, depending on the manager's current status, and does nothing while the manager is null.
 */
package com.coloros.cloud.developer;

import text.LogHelper;
import com.coloros.cloud.util.LogUtil2;

class LoggingToggleTask implements Runnable {
    final DeveloperActivity activity;
    final Boolean loggingOn;

    LoggingToggleTask(DeveloperActivity activity, Boolean loggingOn) {
        this.activity = activity;
        this.loggingOn = loggingOn;
    }

    @Override
    public void run() {
        if (loggingOn) {
            if (activity.manager != null) {
                final int fstat = activity.manager.getStatus();
                LogHelper.logWithValue(" onRequestStartLogging status ", fstat, "DeveloperActivity");
                // A new session starts only from status 0, 4 or 6; any other status is ignored
                // without a log.
                if ((fstat == 0) ||
                        (fstat == 4) ||
                        (fstat == 6)) {
                    activity.manager.startNewSession();
                }
            }
        } else {
            if (activity.manager != null) {
                final int fstat = activity.manager.getStatus();
                // Stopping needs status 1; any other status is only logged as an error.
                if (fstat != 1) {
                    LogUtil2.error("DeveloperActivity", "onRequestStopLogging: status error:" + fstat);
                } else {
                    activity.manager.stopLogging();
                }
            }
        }
    }
}
