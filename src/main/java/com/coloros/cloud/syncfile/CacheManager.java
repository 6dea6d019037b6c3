package com.coloros.cloud.syncfile;

import com.coloros.cloud.util.LogUtil2;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection handler of the transfer pool. The queue is unbounded, so tasks are rejected only once
 * the pool is shut down: the task is cancelled, and its row stays in the provider for the next
 * service start.
 */
class CacheManager implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        LogUtil2.warning("SyncFileService", "task rejected, pool shutdown = " + executor.isShutdown());
        if (r instanceof Future) {
            ((Future<?>) r).cancel(false);
        }
    }
}
