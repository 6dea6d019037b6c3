/*
 * Runnable that forwards a recovery tick index to the contact history activity unless it has been
 * destroyed.
 */
package com.coloros.cloud.activity;

class SyncEntryTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;
    final int index;

    SyncEntryTask(ContactHistoryActivity.SyncStateInfoListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void run() {
        if (!listener.owner.isDestroyed()) {
            listener.owner.onRecoveryTick(index);
        }
    }
}
