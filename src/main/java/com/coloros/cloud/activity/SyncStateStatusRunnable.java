/*
 * Tells the owning contact history activity that recovery of the module with this sync id has
 * started, skipping the call once the activity is destroyed.
 */
package com.coloros.cloud.activity;

class SyncStateStatusRunnable implements Runnable {
    final String syncId;
    final ContactHistoryActivity.SyncStateInfoListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.owner.isDestroyed()) {
            return;
        }
        this.listener.owner.onRecoveryModuleStart(this.syncId);
    }

    SyncStateStatusRunnable(ContactHistoryActivity.SyncStateInfoListener syncStateInfoListener, String syncId) {
        this.listener = syncStateInfoListener;
        this.syncId = syncId;
    }
}
