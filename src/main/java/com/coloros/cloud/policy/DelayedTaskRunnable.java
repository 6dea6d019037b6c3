/*
 * Runnable that writes a debug log line, then asks its SyncPolicyManager to schedule the next
 * request, on every run.
 */
package com.coloros.cloud.policy;

import com.coloros.cloud.util.LogUtil2;

class DelayedTaskRunnable implements Runnable {
    final SyncPolicyManager scheduler;

    DelayedTaskRunnable(SyncPolicyManager scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        LogUtil2.debug("SyncPolicy", "==============task delay run:");
        scheduler.scheduleNextRequest();
    }
}
