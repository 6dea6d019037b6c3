/*
 * Shows a loading dialog with the arguments false and 0, then runs the activity's
 * AddFamilySpaceGroupTask in the background, so the click handler does not block while the group
 * is created.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.coloros.cloud.util.ThreadUtils;

class StorageCreateGroupDialogListener implements DialogInterface.OnClickListener {
    final StorageSettingsActivityNew activity;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showLoadingDialog(false, 0);
        ThreadUtils.runInBackground(new StorageSettingsActivityNew.AddFamilySpaceGroupTask(this.activity));
    }

    StorageCreateGroupDialogListener(StorageSettingsActivityNew storageSettingsActivityNew) {
        this.activity = storageSettingsActivityNew;
    }
}
