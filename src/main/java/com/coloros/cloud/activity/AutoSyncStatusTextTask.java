package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Shows one of two messages on the owner's preference, chosen by the enabled flag.
 */
class AutoSyncStatusTextTask implements Runnable {
    final AutoSyncStatusTask owner;
    final boolean enabled;

    AutoSyncStatusTextTask(AutoSyncStatusTask owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        if (enabled) {
            owner.preference.setStatusText(owner.activity.getString(R.string.open));
        } else {
            owner.preference.setStatusText(owner.activity.getString(R.string.close));
        }
    }
}
