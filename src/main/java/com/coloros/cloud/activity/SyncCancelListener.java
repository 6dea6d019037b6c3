/*
 * Dialog cancel listener that holds an enabled flag but takes no action on cancel; the activity
 * argument is ignored.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class SyncCancelListener implements DialogInterface.OnCancelListener {
    final boolean enabled;

    SyncCancelListener(SyncStatePreferenceActivity activity, boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        boolean enabled = this.enabled;
    }
}
