package com.coloros.cloud.activity;

import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.StringHolder;

/**
 * Loads an album's shared images off the main thread, then chooses the UI update.
 */
class AlbumLoadRunnable implements Runnable {
    final AlbumDetailActivity albumActivity;
    final StringHolder request;

    AlbumLoadRunnable(AlbumDetailActivity albumactivity, StringHolder stringholder) {
        super();
        albumActivity = albumactivity;
        request = stringholder;
    }

    public void run() {
        // Looks up images by client group id first. It falls back to the album id only when that found
        // none and the album id is positive.
        if (!TextUtils.isEmpty(albumActivity.album.getClientGroupId())) {
            albumActivity.images = ShareGallerySyncManager.getInstance().getSharedImagesByAlbum(albumActivity.album.getClientGroupId());
        }
        if (CloudUtils.isEmpty(albumActivity.images) && albumActivity.album.getAlbumId() > 0L) {
            albumActivity.images = ShareGallerySyncManager.getInstance().getSharedImagesByAlbumId(albumActivity.album.getAlbumId());
        } else {
            // Reached when images were found or the album id is not positive. Only the second case
            // can retry failed album creation.
            if (albumActivity.album.getAlbumId() <= 0L && CloudUtils.hasConnectedNetwork(albumActivity)) {
                ShareGallerySyncManager.getInstance().retryCreateFailedAlbums();
            }
        }
        // If images exist and the request value matches the client group id, a tab refresh is posted. Any
        // other non-empty result updates the images here and may start sync. No images posts a
        // clear.
        if (!CloudUtils.isEmpty(albumActivity.images) && request != null && request.getValue() != null && albumActivity.album != null && albumActivity.album.getClientGroupId() != null && request.getValue().equals(albumActivity.album.getClientGroupId())) {
            albumActivity.mainHandler.post(new TabRefreshTask(this));
        } else if (!CloudUtils.isEmpty(albumActivity.images)) {
             AlbumDetailActivity.callQueueImagesForSync(albumActivity, albumActivity.images);
             albumActivity.startSyncIfNeeded();

        } else {
             albumActivity.mainHandler.post(new ClearAndRefreshAlbumRunnable(this));
        }
    }
}
