/*
 * Dialog click listener with an empty onClick; the BackupDetailClickListener argument is neither
 * stored nor used.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class NoopSpinnerDialogListener implements DialogInterface.OnClickListener {

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }

    NoopSpinnerDialogListener(BackupDetailClickListener backupDetailClickListener) {
    }
}
