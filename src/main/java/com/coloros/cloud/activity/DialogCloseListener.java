/*
 * Ties the activity's lifetime to its dialog: once attached, the dialog's dismissal finishes the
 * held DialogActivity.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

/**
 * Provides for close dialog activity.
 */
class DialogCloseListener implements DialogInterface.OnDismissListener {
    final DialogActivity activity;

    DialogCloseListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
