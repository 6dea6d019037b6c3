/*
 * Calls startStorageUpActivity on click without touching buyDialogShown, so that flag keeps
 * whatever value it had, unlike StorageCancelDialogListener.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class StorageSettingsDialogListener implements DialogInterface.OnClickListener {
    final StorageSettingsActivityNew activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.startStorageUpActivity();
    }

    StorageSettingsDialogListener(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
