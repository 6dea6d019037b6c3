package com.coloros.cloud.policy;

/**
 * Same as DelayedTaskRunnable, but without the debug log.
 */
class TaskRunnable implements Runnable {
    final SyncPolicy2 scheduler;

    TaskRunnable(SyncPolicy2 scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.scheduleNextRequest();
    }
}
