package com.coloros.cloud.dialog;

import android.content.DialogInterface;

/**
 * Listener that ignores clicks, for buttons that need a listener but no action.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener() {
        // NoOp
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
