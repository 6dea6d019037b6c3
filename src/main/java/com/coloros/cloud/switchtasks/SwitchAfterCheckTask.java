/*
 * Runnable that opens all module sync switches through the owner. In an isOppoExp environment it
 * first requests any ungranted runtime permissions and proceeds only once all are granted.
 */
package com.coloros.cloud.switchtasks;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.RuntimePermissionAlert;

class SwitchAfterCheckTask implements Runnable {
    final CloudSdkManager owner;
    final boolean enabled;
    final boolean forceSync;
    final String source;

    SwitchAfterCheckTask(CloudSdkManager owner, boolean enabled, boolean forceSync, String source) {
        this.owner = owner;
        this.enabled = enabled;
        this.forceSync = forceSync;
        this.source = source;
    }

    @Override
    public void run() {
        // Outside isOppoExp the permission step is skipped and the switches open straight away.
        if (RuntimeEnvironment.isOppoExp) {
            if (!RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                RuntimePermissionAlert.collectUngrantedPermissions(CloudApplication.appContext);
            }
            // The second check catches permissions still missing after collection; in that case
            // the task returns without touching any switch.
            if (!RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                return;
            }
        }
        // forceSync is passed as the first argument and enabled as the second.
        owner.openAllModuleSyncSwitch2(forceSync, enabled, source);
    }
}
