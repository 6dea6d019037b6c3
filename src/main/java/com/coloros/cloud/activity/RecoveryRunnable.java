/*
 * Runs off the activity's handler and walks the configured sync modules in order, requesting
 * recovery info for the device serial in the launching intent. A failure is handed back to the
 * handler as a RecoveryResultTask. Recovery of all modules starts only after every request
 * succeeds.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.SelfProtectUtils;

/**
 * Requests recovery info module by module and starts the recovery when all succeed.
 */
class RecoveryRunnable implements Runnable {
    final DeviceRecoveryProcessActivity activity;

    RecoveryRunnable(DeviceRecoveryProcessActivity deviceRecoveryProcessActivity) {
        activity = deviceRecoveryProcessActivity;
    }

    @Override
    public void run() {
        SelfProtectUtils.getInstance(activity.getApplicationContext()).startProtect("type_manual_recovrey");
        String[] syncModules = SyncConfigManager.getSyncModules();
        boolean requestResult = false;
        int length = syncModules.length;
        int i = 0;
        while (i < length) {
            String module = syncModules[i];
            // The serial is read from the intent extra on each request, not cached.
            requestResult = activity.requestRecoveryDeviceInfo(activity.getIntent().getStringExtra("deviceSn"), module);
            if (requestResult) {
                if ("setting".equals(module)) {
                    // Only the "setting" module stores the serial, and only after its request
                    // succeeded.
                    PrefUtils.setSettingManualRecoveryNeedImei(activity.getApplicationContext(), activity.getIntent().getStringExtra("deviceSn"));
                }
                i++;
            } else {
                // Stops at the first failure, so later modules are never requested. For example,
                // with modules a, setting and b, a failure on b still leaves the serial stored by
                // setting.
                activity.handler.post(new RecoveryResultTask(this, module));
                break;
            }
        }
        // Stays false for an empty module list, so nothing starts when no modules are configured.
        if (requestResult) {
            activity.startRecoveryModules(174, syncModules);
        }
    }
}
