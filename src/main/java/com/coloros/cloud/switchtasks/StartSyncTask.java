/*
 * Runnable that opens all module sync switches with true for both flags and the given source, then
 * starts the owner's alarm service with the application context.
 */
package com.coloros.cloud.switchtasks;

import com.coloros.cloud.CloudApplication;

class StartSyncTask implements Runnable {
    final CloudSdkManager owner;
    final String source;

    StartSyncTask(CloudSdkManager owner, String source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void run() {
        owner.openAllModuleSyncSwitch2(true, true, source);
        owner.startAlarmService(CloudApplication.appContext);
    }
}
