/*
 * Runnable that asks StreamSyncRegistry for the results of one batch, named by the SyncInfo's
 * batch and type. Only when collectBatchResults returns true does it bump SyncFilesLimitHelper's
 * batch count and hand the collected files to the callback.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import com.coloros.cloud.file.SyncFilesLimitHelper;

import java.util.ArrayList;

class BatchUploadTask implements Runnable {
    final StreamSyncRegistry uploader;

    final SyncInfo syncInfo;

    final TransferCallback callback;

    BatchUploadTask(StreamSyncRegistry uploader, SyncInfo syncInfo,
            TransferCallback callback) {
        this.uploader = uploader;
        this.syncInfo = syncInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Empty list that collectBatchResults fills in place.
        ArrayList<StreamSyncFileParams> successFiles = new ArrayList<StreamSyncFileParams>();
        // 只有成功时才回调结果出去
        if (uploader.collectBatchResults(syncInfo.getBatch(), syncInfo.getType(), successFiles)) {
            SyncFilesLimitHelper.getInstance().increaseBatchNumber(0);
            callback.onBatchUploadResults(successFiles);
        }
    }
}
