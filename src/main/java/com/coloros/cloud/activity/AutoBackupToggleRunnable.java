/*
 * Turns timed backup on or off through the sync manager. Only the Boolean is kept, not the
 * activity, and it must be non-null because it is unboxed.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.AppComponentImpl;

class AutoBackupToggleRunnable implements Runnable {
    final Boolean enabled;

    AutoBackupToggleRunnable(BackupSettingsActivityNew activity, Boolean enabled) {
        super();
        this.enabled = enabled;
    }

    public void run() {
        AppComponentImpl.getInstance().getSyncManager().setTimingBackupEnabled(enabled.booleanValue(), true);
    }
}
