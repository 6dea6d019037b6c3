/*
 * Runs on the main looper and turns each 1001 message queued by AccountManager.postUpdateDelayed
 * into a LoginStatusTask on a background thread, so the account status query never blocks the main
 * thread.
 */
package com.coloros.cloud.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.util.ThreadUtils;

class AccountHandler extends Handler {
    final AccountManager manager;

    AccountHandler(AccountManager accountManager, Looper looper) {
        super(looper);
        this.manager = accountManager;
    }

    public void handleMessage(Message message) {
        // 1001: the account login state changed
        if (message.what == 1001) {
            ThreadUtils.runInBackground(new LoginStatusTask(this));
        }
    }
}
