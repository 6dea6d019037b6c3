/*
 * Handles confirmation of a device recovery. It shows the activity's retry dialog with a
 * StopRecoveryClickListener bound to this listener, then runs RecoveryInfoTask in the background
 * to request the device's recovery info.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.util.ThreadUtils;

class RecoveryConfirmListener implements DialogInterface.OnClickListener {
    final BackupDetailActivity activity;
    final GetUserDeviceResponse.DeviceEntity entity;

    RecoveryConfirmListener(BackupDetailActivity backupDetailActivity, GetUserDeviceResponse.DeviceEntity deviceEntity) {
        activity = backupDetailActivity;
        entity = deviceEntity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StopRecoveryClickListener stopRecoveryClickListener = new StopRecoveryClickListener(this);
        activity.showRetryDialog(stopRecoveryClickListener);
        // RecoveryInfoTask reaches the activity and the device entity through this listener, so
        // both fields must stay set.
        ThreadUtils.runInBackground(new RecoveryInfoTask(this));
    }
}
