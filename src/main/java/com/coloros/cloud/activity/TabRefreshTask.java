package com.coloros.cloud.activity;

class TabRefreshTask implements Runnable {
    final AlbumLoadRunnable owner;

    TabRefreshTask(AlbumLoadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Holds the owner until it runs, then passes the album activity's tabSelectedListener to
        // tabLayout.a.
        owner.albumActivity.tabLayout.a(owner.albumActivity.tabSelectedListener);
    }
}
