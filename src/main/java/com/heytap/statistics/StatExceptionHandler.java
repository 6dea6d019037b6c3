/*
 * Process-wide uncaught exception handler that hands each crash to a background
 * ExceptionReportTask, which later chains to the handler it replaced.
 */
package com.heytap.statistics;

import android.content.Context;

import com.heytap.statistics.helper.TaskExecutor;
import com.heytap.statistics.util.Logger;

/**
 * The Statistics Exception Handler.
 */
class StatExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "StatExceptionHandler";

    Thread.UncaughtExceptionHandler defaultHandler;

    Context appContext;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StatExceptionHandler instance;

    private boolean installed = false;

    private StatExceptionHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.info(TAG, "StatisticsExceptionHandler: get the uncaughtException.");
        TaskExecutor.execute(new ExceptionReportTask(this, throwable, thread));
    }

    /**
     * Only the first caller's context is kept, and later contexts are ignored.
     */
    public static StatExceptionHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (StatExceptionHandler.class) {
                if (instance == null) {
                    instance = new StatExceptionHandler(context);
                }
            }
        }
        return instance;
    }

    void install() {
        // The flag stops a second install from saving this handler as its own predecessor, which
        // would make the report task call back into itself.
        if (!installed) {
            installed = true;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
}
