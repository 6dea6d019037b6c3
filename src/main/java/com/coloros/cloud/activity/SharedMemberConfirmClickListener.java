/*
 * Dialog button listener that asks the member activity to refresh its invite state, whichever
 * button was pressed.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberConfirmClickListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberConfirmClickListener(SharedMemberActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.refreshInviteState();
    }
}
