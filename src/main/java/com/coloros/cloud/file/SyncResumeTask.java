/*
 * Runs two manager steps in a fixed order: clearSyncFilesStatus first, then restartAll(true).
 */
package com.coloros.cloud.file;

class SyncResumeTask implements Runnable {
    final CloudSyncFilesManager manager;

    SyncResumeTask(CloudSyncFilesManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.manager.clearSyncFilesStatus();
        this.manager.restartAll(true);
    }
}
