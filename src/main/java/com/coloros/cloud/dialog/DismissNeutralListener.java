/*
 * Click listener that dismisses its dialog for any button; it is the three-button dialog's
 * negative fallback.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

final class DismissNeutralListener implements DialogInterface.OnClickListener {

    DismissNeutralListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
