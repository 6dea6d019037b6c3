/*
 * Runs submitted statistics tasks off the caller's thread, on one worker, one at a time in
 * submission order.
 */
package com.heytap.statistics.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计逻辑放在子线程
 */
public class TaskExecutor {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runable) {
        executor.execute(runable);
    }

}
