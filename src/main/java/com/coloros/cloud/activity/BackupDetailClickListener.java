/*
 * Dialog confirm handler that starts deleting one device's restore data: it shows a loading
 * dialog, retitles it, gives it a cancel button, then runs DeleteRestoreDataTask in the background
 * with that dialog.
 */
package com.coloros.cloud.activity;

import com.coloros.cloud.R;
import android.content.DialogInterface;
import android.widget.Button;

import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.ThreadUtils;
import com.nearme.clouddisk.widget.common.ColorRotatingSpinnerDialog;

class BackupDetailClickListener implements DialogInterface.OnClickListener {
    final BackupDetailActivity backupActivity;
    final GetUserDeviceResponse.DeviceEntity deviceEntity;

    BackupDetailClickListener(BackupDetailActivity backupDetailActivity, GetUserDeviceResponse.DeviceEntity deviceEntity) {
        this.backupActivity = backupDetailActivity;
        this.deviceEntity = deviceEntity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        backupActivity.showLoadingDialog(false, 0);
        final ColorRotatingSpinnerDialog deleteDialog = backupActivity.getLoadingDialog();
        // If the activity hands back no loading dialog, the click ends here and no background task
        // starts.
        if (deleteDialog == null) {
            return;
        }
        ColorSpinnerClickListener spinnerClickListener = new ColorSpinnerClickListener(this, deleteDialog);
        deleteDialog.setTitle(R.string.backup_setting_manual_delete_running);
        // The listener passed along with the button does nothing; cancel clicks are handled by
        // ColorSpinnerClickListener, set on the button view below.
        deleteDialog.setButton(-2, backupActivity.getString(R.string.cancel), new NoopSpinnerDialogListener(this));
        Button button = deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // If the button view is not available, only the no-op listener is attached.
        if (button != null) {
            button.setOnClickListener(spinnerClickListener);
        }
        ThreadUtils.runInBackground(new DeleteRestoreDataTask(this, deleteDialog));
    }
}
