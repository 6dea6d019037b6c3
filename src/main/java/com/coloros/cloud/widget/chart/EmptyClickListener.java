/*
 * Listener for the dialog's retreat button. It ignores the view passed in and takes no action of
 * its own.
 */
package com.coloros.cloud.widget.chart;

import android.content.DialogInterface;

class EmptyClickListener
        implements DialogInterface.OnClickListener {

    EmptyClickListener(CloudSpaceComboView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
