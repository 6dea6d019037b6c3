/*
 * Dialog cancel listener that stores the cancelable flag; onCancel reads it into a local and
 * changes no state.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class BaseDialogCancelListener implements DialogInterface.OnCancelListener {
    final boolean cancelable;

    BaseDialogCancelListener(BaseSupportPreferenceActivity activity, boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        boolean isCancelable = cancelable;
    }
}
