/*
 * Posted by the album loader when no images were found. It swaps in a fresh empty list, shows the
 * header and gives that empty list to the adapter.
 */
package com.coloros.cloud.activity;

import java.util.ArrayList;

class ClearAndRefreshAlbumRunnable implements Runnable {
    final AlbumLoadRunnable loadRunnable;

    ClearAndRefreshAlbumRunnable(AlbumLoadRunnable loadRunnable) {
        super();
        this.loadRunnable = loadRunnable;
    }

    public void run()
    {
        loadRunnable.albumActivity.images = new ArrayList<>();
        loadRunnable.albumActivity.setHeaderVisible(true);
        loadRunnable.albumActivity.adapter.setImages(loadRunnable.albumActivity.images);
    }
}
