/*
 * On any button, shows a cancelable loading view whose stop control runs
 * ContactRecoveryStopListener, then asks the activity to restore the chosen backup point.
 */
package com.coloros.cloud.activity;

import android.content.DialogInterface;

import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;

class ContactRecoveryConfirmListener implements DialogInterface.OnClickListener {
    final ContactHistoryActivity activity;
    final GetContactTimeLinesResponse.ContactBackPoint backPoint;

    ContactRecoveryConfirmListener(ContactHistoryActivity contactHistoryActivity, GetContactTimeLinesResponse.ContactBackPoint contactBackPoint) {
        this.activity = contactHistoryActivity;
        this.backPoint = contactBackPoint;
    }

    public void onClick(DialogInterface v, int which) {
        // This order puts the stop control in place before restoreBackPoint begins.
        this.activity.showCancelableLoading(new ContactRecoveryStopListener(this));
        this.activity.restoreBackPoint(this.backPoint);
    }
}
