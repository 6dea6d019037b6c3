package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;

import java.util.List;

/**
 * Creates a shared album titled owner.albumTitle and stores the first matching database row in
 * owner.album. If the CloudUtils.isEmpty check holds for the query result, owner.album keeps its previous
 * value.
 */
class LoadSharedAlbumTask implements Runnable {

    private final AlbumDetailActivity owner;

    LoadSharedAlbumTask(AlbumDetailActivity detailActivity) {
        owner = detailActivity;
    }

    @Override
    public void run() {
        String clientGroupId = ShareGallerySyncManager.getInstance().createSharedAlbum(owner.albumTitle);
        List<SharedAlbumEntity> result = ShareGalleryDbManager.getInstance().queryAlbumInfoByClientGroupId(clientGroupId);
        if (!CloudUtils.isEmpty(result)) {
            owner.album = result.get(0);
        }
    }
}
