/*
 * Dialog key listener that finishes the alert's activity when Back is pressed, and consumes that
 * event.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class FinishOnBackKeyListener implements DialogInterface.OnKeyListener {
    final RuntimePermissionAlert alert;

    FinishOnBackKeyListener(RuntimePermissionAlert alert) {
        this.alert = alert;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN. The matching key-up and every other key return
        // false, so the dialog handles them itself.
        if (keyCode != 4 || event.getAction() != 0) {
            return false;
        }
        this.alert.activity.finish();
        return true;
    }
}
