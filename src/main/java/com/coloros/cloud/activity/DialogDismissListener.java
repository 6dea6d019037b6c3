/*
 * Behaves like DialogCloseListener: when the attached dialog is dismissed, the held DialogActivity
 * is finished, so the activity does not outlive the dialog.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

/**
 * Finishes the DialogActivity when its dialog is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final DialogActivity activity;

    DialogDismissListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
