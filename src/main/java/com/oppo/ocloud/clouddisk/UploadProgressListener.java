/*
 * Turns byte progress into a fraction of the owner's totalSize and posts it on the default
 * EventBus as a DownloadProgressEvent, throttled through the owner's shared lastProgressTime and
 * passedHalf fields.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import org.greenrobot.eventbus.EventBus;

class UploadProgressListener implements app.upload.response.ProgressListener {
    final LargeFileDownloader owner;
    final long baseBytes;
    final StreamSyncFileParams fileParams;
    final SyncInfo record;

    UploadProgressListener(LargeFileDownloader downloader, long baseBytes, StreamSyncFileParams syncParams, SyncInfo record) {
        this.owner = downloader;
        this.baseBytes = baseBytes;
        this.fileParams = syncParams;
        this.record = record;
    }

    @Override
    public void onProgress(long bytes, long totalBytes) {
        // baseBytes offsets the callback's count: 4 MB base plus 2 MB sent of a 10 MB total gives
        // 0.6; totalBytes is not used.
        double per = ((double) (baseBytes + bytes)) / owner.totalSize;
        // passedHalf is set on every post, even one below halfway, so this extra post fires only
        // while no post has set it yet.
        boolean gt50First = per > 0.5d && !owner.passedHalf;
        // Post at most every two seconds, plus once when passing halfway
        if (System.currentTimeMillis() - owner.lastProgressTime >= 2000 || gt50First) {
            owner.lastProgressTime = System.currentTimeMillis();
            owner.passedHalf = true;
            DownloadProgressEvent ev = new DownloadProgressEvent(fileParams, per, record.getType());
            EventBus.getDefault().post(ev);
        }

    }

}
