/*
 * Stops a manual contact recovery when the stop control of the loading view is tapped.
 */
package com.coloros.cloud.activity;

import android.view.View;

import com.coloros.cloud.util.LogUtil2;

class ContactRecoveryStopListener implements View.OnClickListener {
    final ContactRecoveryConfirmListener parent;

    ContactRecoveryStopListener(ContactRecoveryConfirmListener contactRecoveryConfirmListener) {
        this.parent = contactRecoveryConfirmListener;
    }

    public void onClick(View v) {
        LogUtil2.debug("ContactHistoryActivity", "stopManualRecovery()");
        // Disabling the tapped view blocks repeat taps; a null view is skipped.
        if (v != null) {
            v.setEnabled(false);
        }
        // Setting recoveryCancelled before reading manualRunning pairs with ContactRecoveryTask,
        // which sets manualRunning before reading recoveryCancelled, so at least one side always
        // sees the other's flag.
        this.parent.activity.recoveryCancelled.set(true);
        if (this.parent.activity.manualRunning.get()) {
            LogUtil2.debug("ContactHistoryActivity", "mIsManualRecoveryRunning.get() == true.");
            this.parent.activity.stopManualRecovery();
        }
        this.parent.activity.setDialogTitle(2);
    }
}
