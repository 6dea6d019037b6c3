/*
 * Handles a dialog click by leaving edit mode with false and clearing networkDialogPending. That
 * clear stops the activity treating a network dialog as still pending.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class AlbumDetailCancelListener implements DialogInterface.OnClickListener {
    final AlbumDetailActivity activity;

    AlbumDetailCancelListener(AlbumDetailActivity albumDetailActivity) {
        activity = albumDetailActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitEditMode(false);
        activity.networkDialogPending = false;
    }
}
