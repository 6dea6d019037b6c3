/*
 * Dialog button listener that finishes the activity held by the given RuntimePermissionAlert,
 * whichever button is clicked.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final RuntimePermissionAlert alert;

    FinishOnClickListener(RuntimePermissionAlert alert) {
        this.alert = alert;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.alert.activity.finish();
    }
}
