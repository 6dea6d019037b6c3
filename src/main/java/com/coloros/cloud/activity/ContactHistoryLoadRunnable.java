package com.coloros.cloud.activity;

import com.android.ex.chips.util.a_2;
import com.coloros.cloud.api.CloudDataModel;

import okhttp3.M;

class ContactHistoryLoadRunnable implements Runnable {
    final ContactHistoryActivity activity;

    ContactHistoryLoadRunnable(ContactHistoryActivity contactHistoryActivity) {
        this.activity = contactHistoryActivity;
    }

    /**
     * If the activity is destroyed before the request returns, the response goes to a_2.a and is
     * not posted to handler4 as message 8193.
     */
    public void run() {
        M response = CloudDataModel.postContactHistory(this.activity.getApplicationContext(), true);
        if (this.activity.isDestroyed()) {
            a_2.a(response);
        } else {
            this.activity.handler4.obtainMessage(8193, response).sendToTarget();
        }
    }
}
