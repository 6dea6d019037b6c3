/*
 * Runnable that carries one module's recovery end result to the contact history activity: its info
 * text, error code, progress and success flag. It drops the result once the activity is destroyed.
 */
package com.coloros.cloud.activity;

class SyncInfoUpdateTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;
    final String info;
    final int errorCode;
    final int progress;
    final boolean success;

    SyncInfoUpdateTask(ContactHistoryActivity.SyncStateInfoListener listener, String info, int errorCode, int progress, boolean success) {
        this.listener = listener;
        this.info = info;
        this.errorCode = errorCode;
        this.progress = progress;
        this.success = success;
    }

    @Override
    public void run() {
        if (!listener.owner.isDestroyed()) {
            listener.owner.onRecoveryModuleEnd(info, errorCode, progress, success);
        }
    }
}
