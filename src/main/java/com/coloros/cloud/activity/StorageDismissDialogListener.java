package com.coloros.cloud.activity;

import android.content.DialogInterface;

class StorageDismissDialogListener implements DialogInterface.OnClickListener {
    final StorageSettingsActivityNew activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only resets buyDialogShown. Unlike StorageCancelDialogListener, it makes no further
        // call.
        this.activity.buyDialogShown = false;
    }

    StorageDismissDialogListener(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
