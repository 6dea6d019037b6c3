/*
 * Forwards a cancel of the activity's loading dialog to BaseCommonActivity as loading-dialog state
 * 1.
 */
package com.coloros.cloud.web;

import android.content.DialogInterface;

class ActivityCancelListener implements DialogInterface.OnCancelListener {
    final BaseCommonActivity activity;

    ActivityCancelListener(BaseCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.handleLoadingDialogState(1);
    }
}
