/*
 * Background job that loads shared albums with true passed to loadSharedAlbums. When the list is
 * non-empty it logs the count under the activity's tag, and it always logs the time elapsed since
 * the activity marked TimeTracker.
 */
package com.coloros.cloud.developer.activity;

import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.TimeTracker;

import java.util.List;

class QueryAllAlbumsTask implements Runnable {
    QueryAllAlbumsTask(DevDbTestActivity activity) {
    }

    @Override
    public void run() {
        // Runs on the background thread it is given, so the logged elapsed time includes this
        // load.
        List<SharedAlbumEntity> ssAlbum = ShareGallerySyncManager.getInstance().loadSharedAlbums(true);
        if (ssAlbum != null && ssAlbum.size() > 0) {
            LogUtil2.info(DevDbTestActivity.getTag(), "queryAllSharedAlbumFromServer() size = " + ssAlbum.size());
        }
        TimeTracker.getInstance().logElapsed("queryAllSharedAlbumFromServer");
    }
}
