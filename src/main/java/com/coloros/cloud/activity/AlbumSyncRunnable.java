package com.coloros.cloud.activity;

import android.annotation.SuppressLint;

/**
 * Posted when the bottom bar shows or hides (edit mode on or off): the rows are drawn again, with
 * or without their check boxes, as the activity's edit mode now says.
 */
class AlbumSyncRunnable implements Runnable {
    final AlbumDetailActivity activity;
    final boolean forceFlag;

    AlbumSyncRunnable(AlbumDetailActivity albumDetailActivity, boolean flag) {
        super();
        activity = albumDetailActivity;
        forceFlag = flag;
    }

    @SuppressLint({"StringFormatInvalid"})
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
