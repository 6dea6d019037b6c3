package com.coloros.cloud.activity;

import com.coloros.cloud.R;

/**
 * Shows one of two messages on the owner's preference, chosen by the success flag.
 */
class AutoSyncStatusTextTask implements Runnable {
    final AutoSyncStatusTask owner;
    final boolean success;

    AutoSyncStatusTextTask(AutoSyncStatusTask note, boolean state) {
        this.owner = note;
        this.success = state;
    }

    @Override
    public void run() {
        if (success) {
            owner.preference.setStatusText(owner.activity.getString(R.string.open));
        } else {
            owner.preference.setStatusText(owner.activity.getString(R.string.close));
        }
    }
}
