/*
 * Throttles upload progress callbacks into UploadProgressEvents on the default EventBus. It reads
 * and updates timing state held on the SmallFileUploader, so that state is shared with the
 * uploader.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import app.upload.response.ProgressListener;

/**
 * 上传单个文件时，发出进度通知类，在每个时间点发出进度通知.
 */
class SmallUploadProgressListener implements ProgressListener {
    final SmallFileUploader uploader;
    final StreamSyncFileParams params;

    SmallUploadProgressListener(SmallFileUploader uploader, StreamSyncFileParams params) {
        this.uploader = uploader;
        this.params = params;
    }

    @Override
    public void onProgress(long progress, long total) {
        // Ratio of bytes sent to total, e.g. 300 of 1000 gives 0.3; a zero total gives NaN or
        // infinity.
        double d = (double) progress / total;
        // notify 50% immediately
        boolean isFirstNotify = d > 0.5 && !uploader.progressNotified;
        // every 1 second
        if (System.currentTimeMillis()
                - uploader.lastProgressTime >= 1000
                || isFirstNotify) {
            // Each post restarts the one-second window and sets progressNotified, which turns off
            // the over-half shortcut.
            uploader.lastProgressTime = System.currentTimeMillis();
            uploader.progressNotified = true;
            UploadProgressEvent event = new UploadProgressEvent(params, d);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
