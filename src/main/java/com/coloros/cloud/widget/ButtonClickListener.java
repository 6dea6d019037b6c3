/*
 * Click listener for a dialog's positive button that calls the owning DialogShowListener's
 * callback with true and that listener's dialog, and does nothing when the callback is null.
 */
package com.coloros.cloud.widget;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final DialogShowListener owner;

    ButtonClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (this.owner.callback != null) {
            this.owner.callback.onDialogShown(true, this.owner.dialog);
        }
    }
}
