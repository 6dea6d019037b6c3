/*
 * Main-thread fallback for AlbumCheckRunnable when no album host is set; it hides loading and
 * shows the failure view.
 */
package com.coloros.cloud.web;

class ReloadRunnable implements Runnable {
    final AlbumCheckRunnable task;

    ReloadRunnable(AlbumCheckRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.fragment.hideLoading();
        task.fragment.showLoadFailView();
    }
}
