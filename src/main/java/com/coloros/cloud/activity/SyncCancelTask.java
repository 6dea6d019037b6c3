/*
 * Runnable that tells the activity manual recovery has started for one module, unless the activity
 * is already destroyed.
 */
package com.coloros.cloud.activity;

class SyncCancelTask implements Runnable {
    final SyncStateCallbackHandler owner;
    final String moduleName;

    SyncCancelTask(SyncStateCallbackHandler syncStateCallbackHandler, String moduleName) {
        this.owner = syncStateCallbackHandler;
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        if (owner.activity.isNotDestroyed()) {
            owner.activity.onManualRecoveryStart(moduleName);
        }
    }
}
