/*
 * Runnable that reports manual recovery of one module as complete, with false as the flag, to the
 * activity reached through the owning RecoveryInfoTask.
 */
package com.coloros.cloud.activity;

class ModuleRemoveTask implements Runnable {
    final RecoveryInfoTask owner;
    final String moduleName;

    ModuleRemoveTask(RecoveryInfoTask recoveryInfoTask, String moduleName) {
        owner = recoveryInfoTask;
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        owner.owner.activity.onManualRecoveryAllComplete(moduleName, false);
    }
}
