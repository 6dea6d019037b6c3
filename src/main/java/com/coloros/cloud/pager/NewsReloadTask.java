/*
 * Runnable that calls stopRefreshing on the AlbumNewsFragment passed to it.
 */
package com.coloros.cloud.pager;

class NewsReloadTask implements Runnable {

    final AlbumNewsFragment fragment;

    NewsReloadTask(AlbumNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopRefreshing();
    }
}
