/*
 * Watches a check box inside a dialog and enables the dialog's positive button only while the box
 * is in state 2.
 */
package com.coloros.cloud.widget;

import android.widget.Button;

import com.heytap.nearx.uikit.internal.widget.InnerCheckBox;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

final class CheckBoxStateListener implements InnerCheckBox.OnStateChangeListener {
    final NearAlertDialog dialog;

    CheckBoxStateListener(NearAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStateChanged(InnerCheckBox innerCheckBox, int state) {
        // Button id -1 is DialogInterface.BUTTON_POSITIVE.
        Button positiveButton = dialog.getButton(-1);
        // The state is read back from the box itself, not from the state argument of the callback.
        int innerState = innerCheckBox.getState();
        InnerCheckBox.getCheckedState();
        positiveButton.setEnabled(innerState == 2);
    }
}
