/*
 * Click handler that stops a manual recovery: it disables the clicked view and marks recovery as
 * stopped. It asks the activity to stop only while a manual recovery is running, then passes 2 to
 * setManualDialogTitle.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

class StopRecoveryClickListener implements View.OnClickListener {
    final RecoveryConfirmListener owner;

    StopRecoveryClickListener(RecoveryConfirmListener recoveryConfirmListener) {
        this.owner = recoveryConfirmListener;
    }

    @Override
    public void onClick(View v) {
        LogUtil2.debug("BackupDetailActivity", "stopManualRecovery()");
        BackupDetailActivity activity = owner.activity;
        CloudUtils.reportEvent("cancel_restore_data_numbers");
        if (v != null) {
            v.setEnabled(false);
        }
        // The stopped flag and the title change happen even when no manual recovery is running.
        owner.activity.recoveryStopped.set(true);
        if (owner.activity.manualRunning.get()) {
            LogUtil2.debug("BackupDetailActivity", "mIsManualRecoveryRunning.get() == true.");
            owner.activity.stopManualRecovery();
        }
        owner.activity.setManualDialogTitle(2);
    }
}
