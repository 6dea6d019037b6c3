/*
 * Forwards a finished module sync, with its sync id, error code and success flag, to the contact
 * history activity's dismissModuleDialog, skipping it when the owning activity is already
 * destroyed.
 */
package com.coloros.cloud.activity;

class SyncStateFullRunnable implements Runnable {
    final int errorCode;
    final boolean isSuccess;
    final String syncId;
    final ContactHistoryActivity.SyncStateInfoListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.owner.isDestroyed()) {
            return;
        }
        this.listener.owner.dismissModuleDialog(this.syncId, this.errorCode, this.isSuccess);
    }

    SyncStateFullRunnable(ContactHistoryActivity.SyncStateInfoListener syncStateInfoListener, String syncId, int errorCode, boolean isSuccess) {
        this.listener = syncStateInfoListener;
        this.syncId = syncId;
        this.errorCode = errorCode;
        this.isSuccess = isSuccess;
    }
}
