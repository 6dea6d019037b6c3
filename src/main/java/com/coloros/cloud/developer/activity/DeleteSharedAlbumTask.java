package com.coloros.cloud.developer.activity;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;
import com.coloros.cloud.share.download.ShareGallerySyncManager;

import java.util.ArrayList;
import java.util.List;

class DeleteSharedAlbumTask implements Runnable {
    /**
     * Never null here: the caller checks the album before creating this task.
     */
    final SharedAlbumEntity entity;

    DeleteSharedAlbumTask(DevDbTestActivity activity, SharedAlbumEntity entity) {
        this.entity = entity;
    }

    @Override
    public void run() {
        List<String> localIdList = new ArrayList<>();
        // A version of zero or less is removed locally only. A positive version is first passed to
        // deleteSharedAlbum, and the local row is removed only if that call returns true.
        if (entity.getVersion() <= 0L) {
            localIdList.add(entity.getLocalId());
            ShareGallerySyncManager.getInstance().deleteSharedAlbums(localIdList);
        } else {
            long version = entity.getVersion();
            if (CloudDataModel.deleteSharedAlbum(version, entity.getLocalId())) {
                localIdList.add(entity.getLocalId());
                ShareGallerySyncManager.getInstance().deleteSharedAlbums(localIdList);
            }
        }
    }
}
