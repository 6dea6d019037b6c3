/*
 * Runnable that submitTraceRequest posts to the trace thread. It passes path, trace type and
 * description to addTrace in that order, and logs any exception instead of letting it reach the
 * handler thread.
 */
package com.coloros.cloud.agent.gallery;

import text.LogHelper;

/**
 * Trace Task.
 */
class TraceAddTask implements Runnable {
    final TraceLogger owner;
    final String filePath;
    final String describe;
    final String detail;

    TraceAddTask(TraceLogger self, String path, String dcb, String deta) {
        owner = self;
        filePath = path;
        describe = dcb;
        detail = deta;

    }

    @Override
    public void run() {
        try {
            owner.addTrace(filePath, describe, detail);
        } catch (Exception e) {
            LogHelper.logThrowable("submitTraceRequest-run, addTrace e = ", e, TraceLogger.TAG);
        }
    }
}
