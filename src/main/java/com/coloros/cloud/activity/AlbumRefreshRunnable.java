/*
 * Redraws an album screen after a load by refreshing the pending list, hiding the header and
 * handing the activity's current image list to the adapter.
 */
package com.coloros.cloud.activity;

import android.annotation.SuppressLint;

class AlbumRefreshRunnable implements Runnable {
    final AlbumDetailActivity activity;

    AlbumRefreshRunnable(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @SuppressLint({"StringFormatInvalid"})
    public void run() {
        activity.refreshPendingList();
        activity.setHeaderVisible(false);
        activity.adapter.setImages(activity.images);
    }
}
