package com.coloros.cloud.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for account and sync events: tasks run one at a time in the order they were
 * queued, so a task queued after another sees its result.
 */
public class SyncExecutor {
    private static volatile SyncExecutor instance;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private SyncExecutor() {
    }

    public static SyncExecutor getInstance() {
        if (instance == null) {
            synchronized (SyncExecutor.class) {
                if (instance == null) {
                    instance = new SyncExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * After shutdown a new worker is started for the next task.
     */
    public synchronized void execute(Runnable task) {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * Queued tasks still run; new ones start a new worker.
     */
    public synchronized void shutdown() {
        executor.shutdown();
    }
}
