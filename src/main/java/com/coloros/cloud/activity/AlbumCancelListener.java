/*
 * Cancels the album activity's task with code 1 when the dialog this listener is attached to gets
 * cancelled.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class AlbumCancelListener implements DialogInterface.OnCancelListener {
    final AlbumBaseActivity activity;

    AlbumCancelListener(AlbumBaseActivity albumBaseActivity) {
        activity = albumBaseActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.cancelTask(1);
    }
}
