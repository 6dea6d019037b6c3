/*
 * Runs when a dialog is shown, because its buttons exist by then. It can disable the positive
 * button (id -1, DialogInterface.BUTTON_POSITIVE). When no click listener was supplied, it
 * installs a ButtonClickListener that reports the dialog through the callback.
 */
package com.coloros.cloud.widget;

import android.content.DialogInterface;

import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final boolean disableButton;
    final NearAlertDialog dialog;
    final boolean hasClickListener;
    final CloudDialogGenerator.DialogCallback callback;

    DialogShowListener(boolean disableButton, NearAlertDialog dialog, boolean hasClickListener, CloudDialogGenerator.DialogCallback callback) {
        this.disableButton = disableButton;
        this.dialog = dialog;
        this.hasClickListener = hasClickListener;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (this.disableButton) {
            this.dialog.getButton(-1).setEnabled(false);
        }
        // This runs on every show, so a dialog shown again gets a fresh listener on the same
        // button.
        if (!this.hasClickListener) {
            this.dialog.getButton(-1).setOnClickListener(new ButtonClickListener(this));
        }
    }
}
