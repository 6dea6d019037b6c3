package com.coloros.cloud.activity;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.api.CloudDataModel;

import okhttp3.Response;

class ContactHistoryLoadRunnable implements Runnable {
    final ContactHistoryActivity activity;

    ContactHistoryLoadRunnable(ContactHistoryActivity contactHistoryActivity) {
        this.activity = contactHistoryActivity;
    }

    /**
     * If the activity is destroyed before the request returns, the response goes to CloudUtils.closeQuietly and is
     * not posted to messageHandler as message 8193.
     */
    public void run() {
        Response response = CloudDataModel.postContactHistory(this.activity.getApplicationContext(), true);
        if (this.activity.isDestroyed()) {
            CloudUtils.closeQuietly(response);
        } else {
            this.activity.messageHandler.obtainMessage(8193, response).sendToTarget();
        }
    }
}
