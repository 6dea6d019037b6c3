/*
 * Shared stopwatch for logging gaps between steps. markStart sets the reference time, and each
 * logElapsed prints the milliseconds since the last mark or log and then resets the mark.
 */
package com.coloros.cloud.util;

public class TimeTracker {
    private static volatile TimeTracker ins = null;
    private long lastTime = 0;

    public static TimeTracker getInstance() {
        if (ins == null) {
            synchronized (TimeTracker.class) {
                if (ins == null) {
                    ins = new TimeTracker();
                }
            }
        }
        return ins;
    }

    public void markStart() {
        lastTime = System.currentTimeMillis();
    }

    public void logElapsed(String hint) {
        long time = System.currentTimeMillis();
        // For example, markStart at 1000 ms and logElapsed at 1250 logs 250, and a second call at
        // 1300 logs 50. Before any mark, lastTime is 0, so the full epoch time is logged.
        long internalTime = time - lastTime;
        lastTime = time;
        LogUtil2.info("TimeInternalManager", hint + " : internalTime =  " + internalTime);
    }
}
