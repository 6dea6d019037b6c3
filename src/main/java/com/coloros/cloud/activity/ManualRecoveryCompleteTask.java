package com.coloros.cloud.activity;

class ManualRecoveryCompleteTask implements Runnable {
    final SyncStateCallbackHandler owner;
    final String module;
    final boolean success;

    ManualRecoveryCompleteTask(SyncStateCallbackHandler syncStateCallbackHandler, String module, boolean success) {
        owner = syncStateCallbackHandler;
        this.module = module;
        this.success = success;
    }

    @Override
    public void run() {
        // Posted to the activity handler. It is dropped once isNotDestroyed is false, so late
        // results never reach the activity.
        if (owner.activity.isNotDestroyed()) {
            owner.activity.onManualRecoveryComplete(module, success);
        }
    }
}
