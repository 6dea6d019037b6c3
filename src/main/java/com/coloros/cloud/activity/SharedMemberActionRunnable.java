/*
 * Runnable that, depending on whether the user owns the album, reports the matching event and then
 * deletes the shared album or leaves it.
 */
package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;

class SharedMemberActionRunnable implements Runnable {
    final SharedMemberActivity activity;

    SharedMemberActionRunnable(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isAlbumOwner) {
            CloudUtils.reportCommonEvent("share_album_delete_share_atlas", null);
            activity.deleteAlbum();
        } else {
            CloudUtils.reportCommonEvent("share_album_exit_share_atlas", null);
            activity.quitAlbum();
        }
    }
}
