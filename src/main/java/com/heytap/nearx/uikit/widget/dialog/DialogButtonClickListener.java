/*
 * Routes clicks on the dialog's positive, negative, neutral and close views to the controller's
 * prepared messages, and sends a copy of the matching one.
 */
package com.heytap.nearx.uikit.widget.dialog;

import android.os.Message;
import android.view.View;

class DialogButtonClickListener implements View.OnClickListener {

    final AlertController alertController;

    DialogButtonClickListener(final AlertController alertController) {
        this.alertController = alertController;
    }

    @Override
    public void onClick(View v) {
        Message m = null;
        if (v == alertController.mButtonPositive && alertController.mButtonPositiveMessage != null) {
            // Message.obtain(Message) copies the template, so the stored message survives being
            // sent and is reused on the next click.
            m = Message.obtain(alertController.mButtonPositiveMessage);
        } else if (v == alertController.mButtonNegative && alertController.mButtonNegativeMessage != null) {
            m = Message.obtain(alertController.mButtonNegativeMessage);
        } else if (v == alertController.mButtonNeutral && alertController.mButtonNeutralMessage != null) {
            m = Message.obtain(alertController.mButtonNeutralMessage);
        } else if (v == alertController.mDialogClose && alertController.mCloseMessage != null) {
            m = Message.obtain(alertController.mCloseMessage);
        }
        // A click on any other view, or on a view whose message is null, sends nothing.
        if (m != null) {
            m.sendToTarget();
        }
    }
}
