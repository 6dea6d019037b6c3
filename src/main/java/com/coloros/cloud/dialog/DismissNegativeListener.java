/*
 * Click listener that dismisses its dialog for any button; it is the three-button dialog's neutral
 * fallback.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

final class DismissNegativeListener implements DialogInterface.OnClickListener {

    DismissNegativeListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
