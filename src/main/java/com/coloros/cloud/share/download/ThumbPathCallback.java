/*
 * Completion handler for a shared image thumbnail download. It logs the outcome and passes it to
 * an optional inner handler. On success it also saves the thumbnail's local path in the share
 * gallery database and posts two EventBus events. The manager constructor argument is not kept.
 */
package com.coloros.cloud.share.download;

import text.LogHelper;
import app.upload.callback.KeyCompletionHandler;
import app.upload.response.ResponseInfo;
import com.coloros.cloud.share.album.db.ShareGalleryDbManager;
import com.coloros.cloud.share.album.db.SharedImageEntity;
import com.coloros.cloud.share.model.StringHolder;
import com.coloros.cloud.util.LogUtil2;

import org.greenrobot.eventbus.EventBus;

class ThumbPathCallback implements KeyCompletionHandler {
    final KeyCompletionHandler innerCallback;
    final SharedImageEntity entity;

    ThumbPathCallback(ShareGallerySyncManager manager, KeyCompletionHandler innerCallback, SharedImageEntity entity) {
        this.innerCallback = innerCallback;
        this.entity = entity;
    }

    @Override
    public void onComplete(String fileId, String destPath, ResponseInfo responseInfo) {
        LogUtil2.info(ShareGallerySyncManager.getTag(), LogHelper.build("updateImageThumbLocalPath complete, fileId = ", fileId, ", destPath = ", destPath, ", info = ").append(responseInfo).toString());
        // The inner handler is called first and for every outcome, failed ones included, before
        // the database is touched.
        if (this.innerCallback != null) {
            this.innerCallback.onComplete(fileId, destPath, responseInfo);
        }
        if (responseInfo.isOk()) {
            ShareGalleryDbManager.getInstance().updateImageThumbLocalPath(fileId, destPath);
            EventBus.getDefault().post(new ThumbUpdatedEvent());
            // The second event carries the entity's album id as a string, together with false and
            // 0L.
            EventBus.getDefault().post(new StringHolder(false, String.valueOf(this.entity.getAlbumId()), 0L));
        }
    }
}
