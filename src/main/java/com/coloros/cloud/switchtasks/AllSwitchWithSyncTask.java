/*
 * Runnable that records a change to the all-module switch, applies the stored enabled, forceSync
 * and source values through the owner's openAllModuleSyncSwitchInternal, and then, on non-exp
 * builds only, starts the owner's alarm service with the stored context.
 */
package com.coloros.cloud.switchtasks;

import android.content.Context;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;

class AllSwitchWithSyncTask implements Runnable {
    final CloudSdkManager owner;
    final boolean enabled;
    final boolean forceSync;
    final String source;
    final Context context;

    AllSwitchWithSyncTask(CloudSdkManager owner, boolean enabled, boolean forceSync, String source, Context context) {
        this.owner = owner;
        this.enabled = enabled;
        this.forceSync = forceSync;
        this.source = source;
        this.context = context;
    }

    @Override
    public void run() {
        CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "CloudSdkManager_openAllModuleSyncSwitch", enabled);
        owner.openAllModuleSyncSwitchInternal(enabled, forceSync, source);
        // On an exp version the task ends after applying the switches, so startAlarmService is
        // reached only when isExpVersion returns false.
        if (CloudDeviceInfo.isExpVersion(context)) {
            return;
        }
        owner.startAlarmService(context);
    }
}
