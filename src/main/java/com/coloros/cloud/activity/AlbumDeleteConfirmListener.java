/*
 * Handles a dialog button click by first saving the batch to the gallery. Then, if syncing is set,
 * it records today's end time under "shared_album" and clears syncing.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.coloros.cloud.util.PrefUtils;

class AlbumDeleteConfirmListener implements DialogInterface.OnClickListener {
    final AlbumDetailActivity activity;

    AlbumDeleteConfirmListener(AlbumDetailActivity albumDetailActivity) {
        activity = albumDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveBatchToGallery();
        if (activity.syncing) {
            PrefUtils.saveTodayEndTime(activity, "shared_album");
            activity.syncing = false;
        }
    }
}
