/*
 * Turns byte counts from the upload layer into a fraction of the owner's fileSize, adding the
 * bytes sent before this listener existed, and posts an UploadProgressEvent on the default
 * EventBus. Posts are throttled to one per two seconds, using state kept on the owning uploader.
 */
package com.oppo.ocloud.clouddisk;

import org.greenrobot.eventbus.EventBus;

class ProgressListener implements app.upload.response.ProgressListener {

    ProgressListener(LargeFileUploader uploader, long baseBytes) {
        this.owner = uploader;
        this.baseBytes = baseBytes;
    }

    final LargeFileUploader owner;
    final long baseBytes;

    @Override
    public void onProgress(long largerfileloadcount, long totalMinLargerfileloadcount) {
        long base = this.baseBytes;
        if (base == -1) {
            return;
        }
        double progress = (double) (largerfileloadcount + base) / owner.fileSize;

        boolean haveMid=false;
        // Any post sets passedHalf, so the early post at the halfway mark only happens if nothing
        // was posted before; with baseBytes 4 MiB, count 2 MiB and fileSize 10 MiB, progress is
        // 0.6.
        if (progress > 0.5 && !owner.passedHalf) {
            haveMid=true;
        }
        long now = System.currentTimeMillis();
        if (now - owner.lastProgressTime >= 2 * 1000 || haveMid) {
            owner.lastProgressTime = System.currentTimeMillis();
            owner.passedHalf = true;

            UploadProgressEvent event = new UploadProgressEvent(owner.fileParams, progress);
            EventBus.getDefault().post(event);
        }
    }
}
