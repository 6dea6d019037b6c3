/*
 * Runnable posted by AutoSyncStateTask: it reads the gallery sync state that task just recorded
 * and shows the open or close label on the album preference.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;

class ManualRecoveryToastTask implements Runnable {
    final AutoSyncStateTask owner;

    ManualRecoveryToastTask(AutoSyncStateTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean state = RuntimeEnvironment.isGallerySyncOpen();
        if (state) {
            owner.activity.albumPreference.setStatusText(owner.activity.getString(R.string.open));
        } else {
            owner.activity.albumPreference.setStatusText(owner.activity.getString(R.string.close));
        }
    }
}
