/*
 * Handles the negative button of the test three-button dialog by showing a long toast with the
 * text "negativeBtnListener".
 */
package com.coloros.cloud.developer.activity;

import android.content.DialogInterface;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;

class NegativeButtonListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is ignored, and no reference to it is kept.
     */
    NegativeButtonListener(DevCloudDialogTestActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudUtils2.showLongToast(CloudApplication.appContext, "negativeBtnListener");
    }
}
