/*
 * Runnable that asks the cloud to create a shared album for one account and local album id, then
 * reconciles local state with the result. A positive group id is saved against the album in the
 * share gallery database and an empty IntValue event is posted. Any other group id deletes the
 * local album entries through the manager and posts that id, cast to int, as the event value.
 */
package com.coloros.cloud.share.download;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.share.CreateSharedAlbumResponse;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.model.IntValue;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

class CreateAlbumTask implements Runnable {
    final ShareGallerySyncManager manager;
    final String accountId;
    final String albumId;

    CreateAlbumTask(ShareGallerySyncManager manager, String accountId, String albumId) {
        this.manager = manager;
        this.accountId = accountId;
        this.albumId = albumId;
    }

    @Override
    public void run() {
        CreateSharedAlbumResponse.CreateSharedAlbumResult createSharedAlbumResult = CloudDataModel.createSharedAlbum(this.accountId, this.albumId);
        // A null result changes nothing locally and posts no event, so the album stays as it was.
        if (createSharedAlbumResult != null) {
            if (createSharedAlbumResult.mGroupId > 0L) {
                ShareGalleryDbManager.getInstance().updateAlbumGroupId(this.albumId, createSharedAlbumResult);
                EventBus.getDefault().post(new IntValue());
                return;
            }
            // A non-positive group id is an error code: drop the local album and report the code
            List<String> arrayList = new ArrayList<>();
            arrayList.add(this.albumId);
            this.manager.deleteAlbumEntries(arrayList);
            EventBus.getDefault().post(new IntValue((int) createSharedAlbumResult.mGroupId));
        }
    }
}
