package com.coloros.cloud.activity;

import com.coloros.cloud.RuntimeEnvironment;

/**
 * Shows one of two messages on albumPreference. The choice follows the gallery sync switch that
 * AutoSyncStateTask stored just before posting this.
 */
class ManualRecoveryToastTask implements Runnable {
    final AutoSyncStateTask owner;

    ManualRecoveryToastTask(AutoSyncStateTask activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        boolean state = RuntimeEnvironment.isGallerySyncOpen();
        if (state) {
            owner.activity.albumPreference.setStatusText(owner.activity.getString(2131755722));
        } else {
            owner.activity.albumPreference.setStatusText(owner.activity.getString(2131755321));
        }
    }
}
