/*
 * Dialog click handler that, like the other member dialog handler, ignores the button and calls
 * finishWithResult.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberDismissListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberDismissListener(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult();
    }
}
