package com.coloros.cloud.developer;

import android.content.DialogInterface;

/**
 * Does nothing on click. The AlertDialog still dismisses itself when the button is pressed.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    /**
     * Create a listener
     *
     * @param activity reference to the hosting Activity
     */
    CancelClickListener(DeveloperActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
