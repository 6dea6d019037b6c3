/*
 * Turns transfer callbacks from a download into throttled DownloadProgressEvents on the default
 * EventBus. The throttle state, lastProgressTime and progressNotified, lives on the shared
 * FileDownloader rather than on the listener.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import app.upload.response.ProgressListener;

/**
 * 下载文件进度更新处理类，每个时间节点发出进度更新通知.
 */
class DownloadProgressListener implements ProgressListener {
    final FileDownloader downloader;
    final StreamSyncFileParams params;
    final SyncInfo request;

    DownloadProgressListener(FileDownloader downloader, StreamSyncFileParams params, SyncInfo request) {
        this.downloader = downloader;
        this.params = params;
        this.request = request;
    }

    @Override
    public void onProgress(long progress, long total) {
        // Fraction done, e.g. 512 of 1024 bytes gives 0.5; a total of zero gives NaN or infinity.
        double d = (double) progress / total;
        // notify 50% immediately
        boolean isFirstNotify = d > 0.5 && !downloader.progressNotified;
        // every 1 second
        if (System.currentTimeMillis()
                - downloader.lastProgressTime >= 1000
                || isFirstNotify) {
            // Posting sets progressNotified, so the over-half shortcut applies only if nothing was
            // posted yet; because FileDownloader starts lastProgressTime at 0, its first callback
            // always posts.
            downloader.lastProgressTime = System.currentTimeMillis();
            downloader.progressNotified = true;
            DownloadProgressEvent event = new DownloadProgressEvent(params, d, request.getType());
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }
}
