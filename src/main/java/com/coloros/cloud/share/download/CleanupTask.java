/*
 * Runnable whose run only calls CloudDataModel.updateAllSharedAlbum; the constructor ignores its
 * manager argument.
 */
package com.coloros.cloud.share.download;

import com.coloros.cloud.api.CloudDataModel;

class CleanupTask implements Runnable {

    CleanupTask(ShareGallerySyncManager manager) {
    }

    @Override
    public void run() {
        CloudDataModel.updateAllSharedAlbum();
    }
}
