/*
 * Click listener that dismisses its dialog for any button; it is the two-button dialog's positive
 * fallback.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

final class DismissPositiveOnlyListener implements DialogInterface.OnClickListener {

    DismissPositiveOnlyListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
