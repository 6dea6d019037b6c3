package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberQuitListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberQuitListener(SharedMemberActivity sharedMemberActivity) {
        this.activity = sharedMemberActivity;
    }

    /**
     * -3 is BUTTON_NEUTRAL and -1 is BUTTON_POSITIVE. Neutral reloads the members, positive
     * refreshes the list, and other buttons do nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case -3:
                this.activity.reloadMembers();
                return;
            case -1:
                this.activity.refreshMemberList();
                return;
            default:
                return;
        }
    }
}
