/*
 * Main-thread step of the status chain. It schedules a background refresh, queues NotifyLoginTask
 * on SyncExecutor and sets the first-login-and-unsynced flag. notifyAccountLogin refreshes
 * synchronously itself, so it does not wait for the background refresh.
 */
package com.coloros.cloud.account;

import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.SyncExecutor;

class UpdateAccountTask implements Runnable {
    final LoginStatusTask statusTask;

    UpdateAccountTask(LoginStatusTask loginStatusTask) {
        this.statusTask = loginStatusTask;
    }

    public void run() {
        this.statusTask.handler.manager.updateAccount();
        SyncExecutor.getInstance().execute(new NotifyLoginTask(this));
        CloudUtils.setFirstLoginAndUnsync(this.statusTask.handler.manager.context, true);
    }
}
