/*
 * Dialog button listener that calls the callback's onDisagree for any click, ignoring which button
 * was pressed. A null callback makes it a no-op.
 */
package com.coloros.cloud.widget;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    final CloudDialogGenerator.DialogCallback callback;

    NegativeClickListener(CloudDialogGenerator.DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (this.callback != null) {
            this.callback.onDisagree();
        }
    }
}
