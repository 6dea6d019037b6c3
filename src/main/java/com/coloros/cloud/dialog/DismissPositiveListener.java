/*
 * Click listener that dismisses its dialog for any button; it is the three-button dialog's
 * positive fallback.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

final class DismissPositiveListener implements DialogInterface.OnClickListener {

    DismissPositiveListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
