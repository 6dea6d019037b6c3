/*
 * A HandlerThread that logs its name and sets metrics thread mode 2 when it starts running.
 */
package com.coloros.cloud.scheduler;

import android.os.HandlerThread;

import com.coloros.cloud.util.LogUtil2;

import perf.thread.core.MetricsRecorder;

public class LittleCoreThread extends HandlerThread {

    public LittleCoreThread(String name, int priority) {
        super(name, priority);
    }

    public LittleCoreThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        LogUtil2.debug("LittleCoreHandlerThread", "thread name:" + Thread.currentThread().getName());
        // Set on the new thread before super.run enters the looper, which does not return until
        // the looper quits.
        MetricsRecorder.getInstance().setThreadMode(2);
        super.run();
    }
}
