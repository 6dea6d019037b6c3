/*
 * Runs on the UI thread after AlbumUnreadRefreshTask stores the unread count. It shows that count,
 * then reloads the album list only when tab 0 is current.
 */
package com.coloros.cloud.activity;

class AlbumShareTabRefreshTask implements Runnable {
    final AlbumUnreadRefreshTask parent;

    AlbumShareTabRefreshTask(AlbumUnreadRefreshTask albumUnreadRefreshTask) {
        this.parent = albumUnreadRefreshTask;
    }

    public void run() {
        this.parent.activity.showNewsCount(this.parent.activity.unreadCount);
        if (this.parent.activity.getCurrentTabIndex() == 0) {
            this.parent.activity.listFragment.loadAlbumsAsync();
        }
    }
}
