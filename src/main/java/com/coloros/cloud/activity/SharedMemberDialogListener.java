package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberDialogListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Every button wired to this listener reloads the album info. The button index which is
        // ignored.
        this.activity.refreshAlbumInfo();
    }

    SharedMemberDialogListener(SharedMemberActivity sharedMemberActivity) {
        this.activity = sharedMemberActivity;
    }
}
