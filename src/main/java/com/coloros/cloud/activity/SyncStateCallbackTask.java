/*
 * Runnable that passes recovery progress to the contact history activity, total count first and
 * completed count second, unless the activity has been destroyed.
 */
package com.coloros.cloud.activity;

class SyncStateCallbackTask implements Runnable {
    final ContactHistoryActivity.SyncStateInfoListener listener;
    final int totalDataCount;
    final int completedDataCount;

    SyncStateCallbackTask(ContactHistoryActivity.SyncStateInfoListener listener, int totalDataCount, int completedDataCount) {
        this.listener = listener;
        this.totalDataCount = totalDataCount;
        this.completedDataCount = completedDataCount;
    }

    @Override
    public void run() {
        if (!listener.owner.isDestroyed()) {
            listener.owner.onRecoveryProgress(totalDataCount, completedDataCount);
        }
    }
}
