/*
 * Publishes the activity's selected ids in blocks of up to eight. For each block it builds file
 * info, queries the matching shared image entities, swaps them into the activity at the block's
 * start offset and publishes pending work. It then refreshes the adapter unless the activity is
 * closing.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.download.ShareFileInfo;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.util.LogUtil2;

import java.util.List;

class AlbumPublishBatchRunnable implements Runnable {
    final AlbumPublishActivity activity;

    AlbumPublishBatchRunnable(AlbumPublishActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int start = 0;
        int size = this.activity.selectedIds.size();
        int end;

        // the selection is published in blocks of 8
        while (start < size) {
            // Clamps the last block to the list end; with 19 ids the blocks are [0,8), [8,16) and
            // [16,19).
            if (start + 8 > size) {
                end = size;
            } else {
                end = start + 8;
            }

            List blockIds = this.activity.selectedIds.subList(start, end);
            LogUtil2.debug("AlbumPublishActivity", "blockSelectIds = " + blockIds.toString());
            // start is passed as the offset of this block within the whole selection.
            List<ShareFileInfo> fileInfos = ShareGallerySyncManager.getInstance().buildSharedImageList(blockIds, this.activity.dynamicContent, start);
            List<SharedImageEntity> entities = ShareGallerySyncManager.getInstance().querySharedImage(fileInfos, this.activity.clientGroupId, this.activity.startTime);
            this.activity.swapData(entities, start);
            this.activity.publishPending();
            // Only the adapter refresh is skipped for a closing activity; later blocks are still
            // swapped and published.
            boolean closing = this.activity.isDestroyed() || this.activity.isFinishing();
            if (!closing) {
                this.activity.refreshAdapter();
            }

            start += 8;
        }

    }
}
