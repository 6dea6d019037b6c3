/*
 * Last step of the status chain: it runs on SyncExecutor and calls notifyAccountLogin through the
 * chain of task references.
 */
package com.coloros.cloud.account;

class NotifyLoginTask implements Runnable {
    final UpdateAccountTask updateTask;

    NotifyLoginTask(UpdateAccountTask updateAccountTask) {
        this.updateTask = updateAccountTask;
    }

    public void run() {
        this.updateTask.statusTask.handler.manager.notifyAccountLogin();
    }
}
