/*
 * Dialog button handler that dismisses the category's cached dialog, reached through the click
 * listener that created it, whatever button was pressed.
 */
package com.coloros.cloud.preference;

import android.content.DialogInterface;

class ImageTitleDialogClickListener implements DialogInterface.OnClickListener {
    final ImageTitleClickListener clickOwner;

    ImageTitleDialogClickListener(ImageTitleClickListener clickOwner) {
        this.clickOwner = clickOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickOwner.category.dialog.dismiss();
    }
}
