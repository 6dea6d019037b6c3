/*
 * Runnable that records a change to the all-module switch under a fixed key and label, then passes
 * its stored enabled, forceSync and source values to the owner's openAllModuleSyncSwitchInternal.
 */
package com.coloros.cloud.switchtasks;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils;

class AllSwitchTask implements Runnable {
    final CloudSdkManager owner;
    final boolean enabled;
    final boolean forceSync;
    final String source;

    AllSwitchTask(CloudSdkManager owner, boolean enabled, boolean forceSync, String source) {
        this.owner = owner;
        this.enabled = enabled;
        this.forceSync = forceSync;
        this.source = source;
    }

    @Override
    public void run() {
        // The report runs before the owner call, so it is already recorded even if the internal
        // call throws.
        CloudUtils.reportSwitchChange(CloudApplication.appContext, "switch_all", "CloudSdkManager_openAllModuleSyncSwitchExceptFindMyPhone", enabled);
        owner.openAllModuleSyncSwitchInternal(enabled, forceSync, source);
    }
}
