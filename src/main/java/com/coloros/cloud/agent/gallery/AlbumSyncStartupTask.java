package com.coloros.cloud.agent.gallery;

/**
 * Posted when the gallery is opened again within an hour of the last full data sync: the data
 * scan is skipped and only the pending uploads and downloads are started.
 */
class AlbumSyncStartupTask implements Runnable {
    final AlbumSyncDataChangedReceiver receiver;

    AlbumSyncStartupTask(AlbumSyncDataChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        AlbumSyncDataChangedReceiver.requestFileSync(0, AlbumSyncDataChangedReceiver.appContext);
        AlbumSyncDataChangedReceiver.requestFileSync(1, AlbumSyncDataChangedReceiver.appContext);
    }
}
