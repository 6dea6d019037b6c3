/*
 * Dialog button handler that ignores which button was pressed and closes the member screen through
 * finishWithResult.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SharedMemberDialogClickListener implements DialogInterface.OnClickListener {
    final SharedMemberActivity activity;

    SharedMemberDialogClickListener(SharedMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishWithResult();
    }
}
