/*
 * Task that fetches the remote contact count and, only for a successful response, sends message 16
 * with the count in arg1 to the merge activity's handler.
 */
package com.coloros.cloud.activity;

import android.os.Message;

import com.coloros.cloud.api.CloudDataModel;
import com.coloros.cloud.protocol.timeline.GetRemoteContactNumResponse;

class ContactNumTask implements Runnable {
    final ContactMergeProcessActivity activity;

    ContactNumTask(ContactMergeProcessActivity contactMergeProcessActivity) {
        this.activity = contactMergeProcessActivity;
    }

    @Override
    public void run() {
        GetRemoteContactNumResponse response = CloudDataModel.getRemoteContactNum(activity);
        // A null or failed response sends no message, so the handler receives nothing for that
        // attempt.
        if (response != null && response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 16;
            msg.arg1 = response.mContactCount;
            activity.handler.sendMessage(msg);
        }
    }
}
