package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberUnshareListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberUnshareListener(SharedMemberActivity sharedMemberActivity) {
        this.activity = sharedMemberActivity;
    }

    /**
     * Neutral refreshes the invite state, positive refreshes the member list, and any other
     * button is ignored.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                this.activity.refreshInviteState();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.activity.refreshMemberList();
                return;
            default:
                return;
        }
    }
}
