/*
 * Dialog click listener with an empty click handler; the sync state activity passed in is not
 * stored.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class EmptySyncDialogListener implements DialogInterface.OnClickListener {
    EmptySyncDialogListener(SyncStatePreferenceActivity syncStatePreferenceActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
