/*
 * Dialog button listener that sends the user to the app's permission settings through the given
 * RuntimePermissionAlert, ignoring which button fired it.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final RuntimePermissionAlert alert;

    OpenSettingsClickListener(RuntimePermissionAlert alert) {
        this.alert = alert;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.alert.openAppPermissionSettings();
    }
}
