/*
 * Posted by CloudAutoSyncJobService when its job fires; starts the automatic sync through the
 * application component's sync manager and does not keep the service argument.
 */
package com.coloros.cloud.policy;

import com.coloros.cloud.AppComponentImpl;

class SyncTaskRunnable implements Runnable {
    SyncTaskRunnable(CloudAutoSyncJobService cloudAutoSyncJobService) {
    }

    @Override
    public void run() {
        AppComponentImpl.getInstance().getSyncManager().startAutoSync();
    }
}
