/*
 * Reloads the album list in the activity's list fragment asynchronously, then requests an
 * album_share sync from the app's sync manager with the arguments 1 and 65536.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.AppComponentImpl;

class AlbumShareSyncRunnable implements Runnable {
    final AlbumShareTabActivity activity;

    @Override // java.lang.Runnable
    public void run() {
        this.activity.listFragment.loadAlbumsAsync();
        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 1, 65536);
    }

    AlbumShareSyncRunnable(AlbumShareTabActivity albumShareTabActivity) {
        this.activity = albumShareTabActivity;
    }
}
