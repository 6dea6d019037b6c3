/*
 * Only clears the activity's buyDialogShown flag on click, unlike StorageCancelDialogListener,
 * which also calls startStorageUpActivity after clearing it.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

class StorageDismissDialogListener implements DialogInterface.OnClickListener {
    final StorageSettingsActivityNew activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.buyDialogShown = false;
    }

    StorageDismissDialogListener(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
