/*
 * Runnable that calls stopRefreshing on the AlbumNewsFragment passed to it.
 */
package com.coloros.cloud.pager;

class NewsRefreshTask implements Runnable {

    final AlbumNewsFragment fragment;

    NewsRefreshTask(AlbumNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.stopRefreshing();
    }
}
