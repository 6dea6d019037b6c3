/*
 * Dialog click listener whose constructor ignores its activity argument and whose click does
 * nothing.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class BackupDetailNoOpListener implements DialogInterface.OnClickListener {
    BackupDetailNoOpListener(BackupDetailActivity backupDetailActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
