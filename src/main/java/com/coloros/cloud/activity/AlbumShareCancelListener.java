/*
 * Positive-button handler for the cancel-sharing dialog. With a network, it deletes the given
 * album entries and requests an album_share sync. It then reports how many were cancelled, posts
 * the selected keys on EventBus, leaves edit mode and refreshes the album.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.share.download.ShareGallerySyncManager;
import com.coloros.cloud.share.model.StringListHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class AlbumShareCancelListener implements DialogInterface.OnClickListener {
    final AlbumDetailActivity activity;

    final List shares;

    AlbumShareCancelListener(AlbumDetailActivity activity, List shares) {
        this.activity = activity;
        this.shares = shares;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a network it returns at once, so nothing is deleted and edit mode stays on.
        if (!CloudUtils.ensureNetworkOrToast(activity.getThisActivity())) {
            return;
        }
        ShareGallerySyncManager.getInstance().deleteAlbumEntries(shares);
        AppComponentImpl.getInstance().getSyncManager().requestSync("album_share", 0, 65536);
        Map<String, String> parm = new HashMap<>();
        // The reported count is the size of the list handed to this listener, e.g. "3" for three
        // entries.
        parm.put("cancel_number", String.valueOf(shares.size()));
        CloudUtils.reportCommonEvent("share_album_atlas_batch_share_cancel", parm);
        EventBus.getDefault().post(new StringListHolder(activity.selectedKeys));
        activity.exitEditMode(false);
        activity.refreshAlbum(null);
    }
}
