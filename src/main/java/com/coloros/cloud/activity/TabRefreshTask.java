package com.coloros.cloud.activity;

class TabRefreshTask implements Runnable {
    final AlbumLoadRunnable owner;

    TabRefreshTask(AlbumLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The images just published into this album are shown at once, as after a sync start.
        new AlbumRefreshRunnable(owner.albumActivity).run();
    }
}
