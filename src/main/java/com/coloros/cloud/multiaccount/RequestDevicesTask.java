/*
 * Background task that uploads a switch-state record and then waits for the sync helper's success
 * callback to run the multi-user check. The record sets bookmark, timing backup, calendar,
 * contact, note, gallery, wifi and record all to 1, with version 1 and dirty 1.
 */
package com.coloros.cloud.multiaccount;

import com.coloros.cloud.switchstate.SwitchStateHelper;
import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.switchstate.SwitchStateParams;

class RequestDevicesTask implements Runnable {

    RequestDevicesTask(MultiAccountManager multiAccountManager) {
    }

    @Override
    public void run() {
        SwitchStateHelper syncHelper = SwitchStateManager.getInstance().getSyncHelper();
        // Without a sync helper, nothing is uploaded and no listener is registered.
        if (syncHelper != null) {
            SwitchStateParams switchState = new SwitchStateParams();
            switchState.setBookmark(Integer.valueOf(1));
            switchState.setTimingBackup(Integer.valueOf(1));
            switchState.setCalendar(Integer.valueOf(1));
            switchState.setContact(Integer.valueOf(1));
            switchState.setNote(Integer.valueOf(1));
            switchState.setGallery(Integer.valueOf(1));
            switchState.setWifi(Integer.valueOf(1));
            switchState.setRecord(Integer.valueOf(1));
            switchState.setVersion(Long.valueOf(1L));
            switchState.setDirty(Integer.valueOf(1));
            syncHelper.uploadSwitchState(switchState);
            // The listener is registered after the upload call and removes itself on its first
            // success.
            syncHelper.setSyncListener(new CloseAccountCallback(this, syncHelper));
        }
    }
}
