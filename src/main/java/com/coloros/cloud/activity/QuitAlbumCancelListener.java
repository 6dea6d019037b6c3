/*
 * Dialog click listener that does nothing for any button; the activity argument is not stored.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class QuitAlbumCancelListener implements DialogInterface.OnClickListener {
    QuitAlbumCancelListener(SharedMemberActivity sharedMemberActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
