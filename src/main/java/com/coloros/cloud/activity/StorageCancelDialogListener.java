/*
 * Clears buyDialogShown before calling startStorageUpActivity, so the flag already reads false by
 * the time that method runs.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class StorageCancelDialogListener implements DialogInterface.OnClickListener {
    final StorageSettingsActivityNew activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.buyDialogShown = false;
        this.activity.startStorageUpActivity();
    }

    StorageCancelDialogListener(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
