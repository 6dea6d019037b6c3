/*
 * Fetches the share album unread count into activity.unreadCount and logs it. It then posts
 * AlbumShareTabRefreshTask through runOnUiThread, so the count is shown and the list reloaded on
 * the UI thread.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.util.LogUtil2;

class AlbumUnreadRefreshTask implements Runnable {
    final AlbumShareTabActivity activity;

    AlbumUnreadRefreshTask(AlbumShareTabActivity albumShareTabActivity) {
        this.activity = albumShareTabActivity;
    }

    public void run() {
        this.activity.unreadCount = CloudDataModel.getShareAlbumDynamicNum();
        LogUtil2.info("AlbumShareTabActivity", "[onResume] mUnread=" + this.activity.unreadCount);
        this.activity.runOnUiThread(new AlbumShareTabRefreshTask(this));
    }
}
