package com.coloros.cloud.activity;

class ManualRecoveryStoppedTask implements Runnable {
    final SyncStateCallbackHandler owner;

    ManualRecoveryStoppedTask(SyncStateCallbackHandler syncStateCallbackHandler) {
        owner = syncStateCallbackHandler;
    }

    @Override
    public void run() {
        // Skipped once isNotDestroyed is false, like the other posted tasks.
        if (owner.activity.isNotDestroyed()) {
            owner.activity.onManualRecoveryStopped();
        }
    }
}
