package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberDialogClickListener2 implements DialogInterface.OnClickListener {
    SharedMemberDialogClickListener2(SharedMemberActivity activity) {
    }

    /**
     * Every click is ignored by this listener.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
