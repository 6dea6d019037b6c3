package com.coloros.cloud.activity;

/**
 * Passes a recovery progress pair to the owner activity; it is dropped after that activity is
 * destroyed.
 */
class SyncStateCallbackTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;
    final int arg1;
    final int arg2;

    SyncStateCallbackTask(ContactHistoryActivity.SyncStateInfoListener listener, int arg1, int arg2) {
        this.listener = listener;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        if (!listener.owner.isDestroyed()) {
            listener.owner.onRecoveryProgress(arg1, arg2);
        }
    }
}
