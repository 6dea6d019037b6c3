/*
 * Handler that SyncResultProcessHandler creates on the main looper: a message with what 1 has its
 * arg1 looked up as a string resource through the owner's context and logged, and every message
 * then goes to the default Handler handling.
 */
package com.coloros.cloud.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.util.LogUtil2;

class ResultMessageHandler extends Handler {
    final SyncResultProcessHandler owner;

    ResultMessageHandler(SyncResultProcessHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            LogUtil2.i("SyncResultProcessHandler",
                    "showMessage string=" + owner.context.getString(msg.arg1));
        }
        super.handleMessage(msg);
    }
}
