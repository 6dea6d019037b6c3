package com.coloros.cloud.policy;

import com.coloros.cloud.util.LogUtil2;

/**
 * Logs a debug marker, then runs the scheduler's tasks.
 */
class DelayedTaskRunnable implements Runnable {
    final SyncPolicyScheduler scheduler;

    DelayedTaskRunnable(SyncPolicyScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        LogUtil2.debug("SyncPolicy", "==============task delay run:");
        scheduler.runTasks();
    }
}
