/*
 * Click listener that dismisses its dialog for any button; it is the two-button dialog's negative
 * fallback.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

final class DismissNegativeOnlyListener implements DialogInterface.OnClickListener {

    DismissNegativeOnlyListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
