/*
 * Requests two syncs of one module from a SchedulerManager, first with arguments 1 and 65536, then
 * 0 and 65536.
 */
package com.coloros.cloud.scheduler;

class SyncTaskRunnable implements Runnable {
    final String moduleName;
    final SchedulerManager target;

    SyncTaskRunnable(SchedulerManager manager, String module) {
        target = manager;
        moduleName = module;
    }

    @Override
    public void run() {
        target.requestSync(moduleName, 1, 65536);
        target.requestSync(moduleName, 0, 65536);
    }
}
