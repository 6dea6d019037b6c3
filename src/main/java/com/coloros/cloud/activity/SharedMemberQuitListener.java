/*
 * Dispatches a dialog's button taps to the SharedMemberActivity it holds. The value of which is
 * compared with the DialogInterface button constants, so negative (-2) lands in default.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberQuitListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberQuitListener(SharedMemberActivity sharedMemberActivity) {
        this.activity = sharedMemberActivity;
    }

    /**
     * Neutral reloads the members, positive refreshes the list, and other buttons do nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        // Each case returns at once, so at most one activity method runs per tap.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                this.activity.reloadMembers();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.activity.refreshMemberList();
                return;
            default:
                return;
        }
    }
}
