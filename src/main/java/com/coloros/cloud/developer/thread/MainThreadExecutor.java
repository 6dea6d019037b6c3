package com.coloros.cloud.developer.thread;

import android.os.Handler;
import android.os.Looper;

import com.coloros.cloud.util.ThreadUtils;

/**
 * Runs work on the main thread. execute runs at once when already there; post always queues the
 * work behind what the main looper already holds.
 */
public final class MainThreadExecutor {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static void execute(Runnable runnable) {
        ThreadUtils.runOnMainThread(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
