package com.coloros.cloud.agent.gallery;

import com.coloros.cloud.agent.gallery.db.GalleryDataSync;

/**
 * Indexes the gallery into the local table (incremental data sync), then, with flag 1 (file
 * backup switched on), starts the file uploads and downloads.
 */
class AlbumSyncIndexTask implements Runnable {
    static final int FLAG_START_FILES = 1;
    final int flags;

    AlbumSyncIndexTask(int flags) {
        this.flags = flags;
    }

    @Override
    public void run() {
        GalleryDataSync.getInstance().syncData(AlbumSyncDataChangedReceiver.appContext, null, false, false);
        if ((flags & FLAG_START_FILES) != 0) {
            AlbumSyncDataChangedReceiver.requestFileSync(0, AlbumSyncDataChangedReceiver.appContext);
            AlbumSyncDataChangedReceiver.requestFileSync(1, AlbumSyncDataChangedReceiver.appContext);
        }
    }
}
