/*
 * Three ways to run work: a fixed pool of five threads for parallel background tasks, a
 * single-thread executor that runs tasks one at a time in submission order, and the main looper.
 * runOnMainThread runs a task inline when already on the main thread, and otherwise posts it to a
 * lazily created main-thread Handler.
 */
package com.coloros.cloud.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService workerExecutor = Executors.newFixedThreadPool(5);
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created on first off-main-thread use. volatile with double-checked locking means only one
     * handler is built and other threads see it fully constructed.
     */
    private volatile static Handler mainHandler = null;

    public static void runInBackground(Runnable runnable) {
        workerExecutor.execute(runnable);
    }

    public static void runSerially(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Null runnables are dropped silently.
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            ensureMainHandler();
            mainHandler.post(runnable);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void ensureMainHandler() {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }
}
