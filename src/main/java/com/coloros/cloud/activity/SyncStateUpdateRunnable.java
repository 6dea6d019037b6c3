/*
 * Snapshots one module's result (name, progress, complete-or-total count and error flag) at
 * construction, and when run hands those values unchanged to onModuleResult.
 */
package com.coloros.cloud.activity;

/**
 * Provides used by the user interface thread to handle
 * the updateSyncInfo message.
 */
class SyncStateUpdateRunnable implements Runnable {
    final SyncStatePreferenceActivity.SyncStateInfoListener listener;
    final String moduleName;
    final int moduleProgress;
    final int completeOrTotal;
    final boolean isWithError;

    SyncStateUpdateRunnable(SyncStatePreferenceActivity.SyncStateInfoListener listener, String moduleName,
            int moduleProgress, int completeOrTotal, boolean isWithError) {
        this.listener = listener;
        this.moduleName = moduleName;
        this.moduleProgress = moduleProgress;
        this.completeOrTotal = completeOrTotal;
        this.isWithError = isWithError;
    }

    @Override
    public void run() {
        // Skips the update once the activity is destroyed, because the Runnable may run after the
        // screen has gone away.
        if (listener.activity.isNotDestroyed()) {
            listener.activity.onModuleResult(moduleName, moduleProgress, completeOrTotal, isWithError);
        }
    }
}
