package com.oppo.ocloud.clouddisk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background passes off the caller's thread. One worker takes the tasks one at a time in
 * submission order, so two passes never touch the queue at once.
 */
public class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
