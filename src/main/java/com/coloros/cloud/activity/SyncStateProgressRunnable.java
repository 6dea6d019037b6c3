/*
 * Forwards a module's recovery progress state, keyed by sync id, to the owning contact history
 * activity's onRecoveryModuleProgress, unless that activity has been destroyed before this runs.
 */
package com.coloros.cloud.activity;

class SyncStateProgressRunnable implements Runnable {
    final int state;
    final String syncId;
    final ContactHistoryActivity.SyncStateInfoListener listener;

    @Override // java.lang.Runnable
    public void run() {
        if (this.listener.owner.isDestroyed()) {
            return;
        }
        this.listener.owner.onRecoveryModuleProgress(this.syncId, this.state);
    }

    SyncStateProgressRunnable(ContactHistoryActivity.SyncStateInfoListener syncStateInfoListener, String syncId, int state) {
        this.listener = syncStateInfoListener;
        this.syncId = syncId;
        this.state = state;
    }
}
