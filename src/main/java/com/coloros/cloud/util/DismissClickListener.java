/*
 * Dialog click handler that dismisses the dialog whichever button was pressed, ignoring which.
 */
package com.coloros.cloud.util;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
