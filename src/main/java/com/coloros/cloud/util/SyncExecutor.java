package com.coloros.cloud.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
            final ExecutorService previous = executor;
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    awaitDrain(previous);
                }
            });
        }
        executor.execute(task);
    }

    /**
     * Queued tasks still run; new ones start a new worker.
     */
    public synchronized void shutdown() {
        executor.shutdown();
    }

    private static void awaitDrain(ExecutorService previous) {
        try {
            while (!previous.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
