package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberUnshareListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberUnshareListener(SharedMemberActivity sharedMemberActivity) {
        this.activity = sharedMemberActivity;
    }

    /**
     * Neutral (-3) refreshes the invite state, positive (-1) refreshes the member list, and any
     * other button is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -3:
                this.activity.refreshInviteState();
                return;
            case -1:
                this.activity.refreshMemberList();
                return;
            default:
                return;
        }
    }
}
