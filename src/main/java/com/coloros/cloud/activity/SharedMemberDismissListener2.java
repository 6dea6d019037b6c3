package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberDismissListener2 implements DialogInterface.OnClickListener {
    SharedMemberDismissListener2(SharedMemberActivity sharedMemberActivity) {
    }

    /**
     * Takes no action for any button. No activity reference is kept.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
