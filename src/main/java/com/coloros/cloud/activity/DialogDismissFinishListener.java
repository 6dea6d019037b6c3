/*
 * Ends the hosting dialog activity from the dismiss callback, which runs however the dialog was
 * closed.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class DialogDismissFinishListener implements DialogInterface.OnDismissListener {
    final DialogActivity activity;

    DialogDismissFinishListener(DialogActivity dialogActivity) {
        activity = dialogActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
