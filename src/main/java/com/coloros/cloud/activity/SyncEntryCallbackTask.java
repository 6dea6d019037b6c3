/*
 * Runnable that forwards a recovery status index to the contact history activity, dropping it once
 * that activity is destroyed.
 */
package com.coloros.cloud.activity;

class SyncEntryCallbackTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;
    final int index;

    SyncEntryCallbackTask(ContactHistoryActivity.SyncStateInfoListener listener, int index) {
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void run() {
        if (!listener.owner.isDestroyed()) {
            listener.owner.onRecoveryStatus(index);
        }
    }
}
