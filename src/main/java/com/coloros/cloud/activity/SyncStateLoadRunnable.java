package com.coloros.cloud.activity;

/**
 * Provides used by the user interface thread to handle
 * the onModuleStart message.
 */
class SyncStateLoadRunnable implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final String msg;

    SyncStateLoadRunnable(SyncStatePreferenceActivity.SyncStateInfoListener listener, String msg) {
        this.listener = listener;
        this.msg = msg;
    }

    @Override
    public void run() {
        // The activity may be gone by the time this posted task runs; the start message is then
        // dropped.
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onModuleStart(msg);
        }
    }
}
