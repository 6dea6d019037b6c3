/*
 * Routes a tapped list item to one of three listeners by index: 0 goes to first, 1 to second and 2
 * to third. Null listeners and any other index are skipped, and the dialog is then dismissed.
 */
package com.coloros.cloud.dialog;

import android.content.DialogInterface;

import text.LogHelper;

final class ItemClickDispatchListener implements DialogInterface.OnClickListener {

    final DialogInterface.OnClickListener firstListener;
    final DialogInterface.OnClickListener secondListener;
    final DialogInterface.OnClickListener thirdListener;

    ItemClickDispatchListener(DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener, DialogInterface.OnClickListener thirdListener) {
        this.firstListener = firstListener;
        this.secondListener = secondListener;
        this.thirdListener = thirdListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogHelper.logValue("i = ", which, "SupportDialogCreator");
        if (which == 0) {
            if (null != firstListener) {
                firstListener.onClick(dialog, which);
            }
        } else if (which == 1) {
            if (null != secondListener) {
                secondListener.onClick(dialog, which);
            }
        } else if (which == 2) {
            if (null != thirdListener) {
                thirdListener.onClick(dialog, which);
            }
        }

        // Dismissal comes after the chosen listener and runs for every index, even one like 3 that
        // matches no listener. The listener therefore runs before the dialog closes.
        if (null != dialog) {
            dialog.dismiss();
        }
    }

}
