package com.coloros.cloud.activity;

import com.coloros.cloud.AppComponentImpl;

/**
 * Provides used by the share album to handle
 * the album_share message.
 */
class AlbumShareRunnable implements Runnable {

    /**
     * The activity argument is not stored; the task touches only global module state.
     */
    AlbumShareRunnable(AlbumDetailActivity activity) {
    }

    @Override
    public void run() {
        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
    }
}
