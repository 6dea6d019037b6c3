/*
 * Runnable that asks its SyncPolicyManager to schedule the next request on every run, without
 * logging.
 */
package com.coloros.cloud.policy;

class TaskRunnable implements Runnable {
    final SyncPolicyManager scheduler;

    TaskRunnable(SyncPolicyManager scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.scheduleNextRequest();
    }
}
