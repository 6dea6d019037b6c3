/*
 * Dialog button listener whose onClick does nothing, so a button press has no effect beyond what
 * the dialog itself does.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class ContactHistoryDialogClickListener implements DialogInterface.OnClickListener {

    ContactHistoryDialogClickListener(ContactHistoryActivity activity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
