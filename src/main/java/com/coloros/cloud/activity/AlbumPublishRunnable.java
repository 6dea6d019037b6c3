/*
 * Runnable that calls publishPending on the held AlbumPublishActivity, on whichever thread runs
 * it.
 */
package com.coloros.cloud.activity;

class AlbumPublishRunnable implements Runnable {
    final AlbumPublishActivity activity;

    AlbumPublishRunnable(AlbumPublishActivity albumPublishActivity) {
        this.activity = albumPublishActivity;
    }

    public void run() {
        this.activity.publishPending();
    }
}
