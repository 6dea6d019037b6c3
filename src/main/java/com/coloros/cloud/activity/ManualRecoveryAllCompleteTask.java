package com.coloros.cloud.activity;

class ManualRecoveryAllCompleteTask implements Runnable {
    final SyncStateCallbackHandler owner;
    final String module;
    final boolean success;

    ManualRecoveryAllCompleteTask(SyncStateCallbackHandler syncStateCallbackHandler, String module, boolean success) {
        owner = syncStateCallbackHandler;
        this.module = module;
        this.success = success;
    }

    @Override
    public void run() {
        // Skipped once isNotDestroyed is false, so a final result after teardown never reaches
        // the activity.
        if (owner.activity.isNotDestroyed()) {
            owner.activity.onManualRecoveryAllComplete(module, success);
        }
    }
}
