/*
 * Posts a RecoveryDeviceInfoTask for the failed module onto the recovery activity's handler, doing
 * nothing when the owning runnable holds no activity.
 */
package com.coloros.cloud.activity;

class RecoveryResultTask implements Runnable {
    final RecoveryRunnable owner;
    final String module;

    RecoveryResultTask(RecoveryRunnable recoveryRunnable, String module) {
        owner = recoveryRunnable;
        this.module = module;
    }

    @Override
    public void run() {
        DeviceRecoveryProcessActivity deviceRecoveryProcessActivity = owner.activity;
        if (deviceRecoveryProcessActivity != null) {
            // The posted task reads the module and the activity back through this object.
            deviceRecoveryProcessActivity.handler.post(new RecoveryDeviceInfoTask(this));
        }
    }
}
