/*
 * Runnable that asks the shared-gallery sync manager to retry failed album creations; it ignores
 * its activity argument.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.share.download.ShareGallerySyncManager;

class AlbumDetailRefreshRunnable implements Runnable {
    AlbumDetailRefreshRunnable(AlbumDetailActivity activity) {
    }

    @Override
    public void run() {
        ShareGallerySyncManager.getInstance().retryCreateFailedAlbums();
    }
}
