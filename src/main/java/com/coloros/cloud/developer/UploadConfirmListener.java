/*
 * Positive button of the upload dialog. It rechecks canPushLogging at tap time, because the status
 * may have changed since the dialog opened, then calls startUpload(true); the dialog and which
 * arguments are ignored.
 */
package com.coloros.cloud.developer;

import android.content.DialogInterface;

class UploadConfirmListener implements DialogInterface.OnClickListener {
    final DeveloperActivity activity;

    /**
     * Create a listener
     *
     * @param activity reference to the hosting Activity
     */
    UploadConfirmListener(DeveloperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((activity.manager != null) && (activity.manager.canPushLogging())) {
            activity.manager.startUpload(true);
        }
    }
}
