/*
 * Job run on GalleryThumbManager's worker thread. It records a metric and generates the thumbnail
 * for an ImageRequest through GalleryProviderUtils.processImageThumb. When a callback was given,
 * it then asks the manager to deliver the result on the main thread.
 */
package com.coloros.cloud.agent.gallery.db;

import perf.thread.core.MetricsRecorder;

class ThumbLoadRunnable implements Runnable {
    final GalleryThumbManager manager;
    final ThumbRequest request;
    final GalleryThumbManager.ThumbCallback callback;

    ThumbLoadRunnable(GalleryThumbManager manager, ThumbRequest request, GalleryThumbManager.ThumbCallback callback) {
        this.manager = manager;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        MetricsRecorder.getInstance().record(2);
        ImageRequest imageRequest = (ImageRequest) this.request;
        GalleryProviderUtils.processImageThumb(imageRequest.context, imageRequest.imageFile);
        if (this.callback != null) {
            this.manager.onThumbLoaded(this.request, this.callback);
        }
    }
}
