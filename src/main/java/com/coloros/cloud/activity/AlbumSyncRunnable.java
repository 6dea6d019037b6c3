package com.coloros.cloud.activity;

import android.annotation.SuppressLint;

/**
 * Selects or clears every adapter item, as the flag passed at construction decides.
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
        activity.adapter.setAllSelected(forceFlag);
    }
}
