package com.coloros.cloud.util;

import android.app.Activity;

import com.coloros.cloud.widget.CloudDialogGenerator;
import com.heytap.nearx.uikit.widget.dialog.NearAlertDialog;

/**
 * Holds the privacy-agreement dialog of a screen: the agreement text with its check box (agree is
 * enabled only once it is ticked). The callback gets the user's answer.
 */
public class PrivacyDialogHelper {
    private NearAlertDialog dialog;

    /**
     * With custom false the agree button keeps the dialog open and reports onDialogShown, so the
     * caller can run its own steps (permissions) before closing it.
     */
    public void show(Activity activity, boolean custom, CloudDialogGenerator.DialogCallback callback) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        release();
        dialog = CloudDialogGenerator.createCheckDialog(activity, custom, callback);
        dialog.show();
    }

    public void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
