/*
 * Dialog click listener with no action; its activity argument is ignored.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    EmptyClickListener(BackupDetailActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
