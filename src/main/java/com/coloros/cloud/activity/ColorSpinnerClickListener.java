/*
 * Responds to a click in the rotating spinner dialog by disabling its negative button, setting the
 * backup activity's dialogFlag to true and retitling the dialog with the manual_recovery_stop
 * text.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

class ColorSpinnerClickListener implements View.OnClickListener {
    final ColorRotatingSpinnerDialog dialog;
    final BackupDetailClickListener clickListener;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Button button = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The null check lets the flag and title still be set when no negative button is returned.
        if (button != null) {
            button.setEnabled(false);
        }
        this.clickListener.backupActivity.dialogFlag.set(true);
        this.dialog.setTitle(R.string.manual_recovery_stop);
    }

    ColorSpinnerClickListener(BackupDetailClickListener backupDetailClickListener, ColorRotatingSpinnerDialog colorRotatingSpinnerDialog) {
        this.clickListener = backupDetailClickListener;
        this.dialog = colorRotatingSpinnerDialog;
    }
}
