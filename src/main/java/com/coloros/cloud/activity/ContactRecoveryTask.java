package com.coloros.cloud.activity;

import android.os.Message;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.timeline.GetContactTimeLinesResponse;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.SelfProtectUtils;

class ContactRecoveryTask implements Runnable {
    final ContactHistoryActivity activity;
    final GetContactTimeLinesResponse.ContactBackPoint backPoint;

    ContactRecoveryTask(ContactHistoryActivity contactHistoryActivity, GetContactTimeLinesResponse.ContactBackPoint contactBackPoint) {
        this.activity = contactHistoryActivity;
        this.backPoint = contactBackPoint;
    }

    /**
     * Protection starts before the request, and showRecoveryResultDialog releases it. On success
     * with no stop requested, manualRunning is set before the "contact" backup with 172 starts, so
     * a stop tap can see it. Every other outcome, including a null response, goes to messageHandler as
     * message 8194.
     */
    public void run() {
        SelfProtectUtils.getInstance(CloudApplication.appContext).startProtect("type_manual_recovrey");
        CommonResponse response = CloudDataModel.recoverContact(CloudApplication.appContext, this.backPoint.mGid);
        if (response != null && response.isSuccessful()) {
            this.activity.manualRunning.set(true);
            if (!this.activity.recoveryCancelled.get()) {
                LogUtil2.debug("ContactHistoryActivity", "mIsManualRecoveryRunning.set(true)");
                String[] modules = new String[]{"contact"};
                this.activity.startManualRecovery(172, modules);
                return;
            }
            this.activity.manualRunning.set(false);
        }
        Message msg = this.activity.messageHandler.obtainMessage();
        msg.obj = response;
        msg.what = 8194;
        msg.sendToTarget();
    }
}
