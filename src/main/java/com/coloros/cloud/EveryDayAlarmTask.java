/*
 * Runnable that hands an alarm action to DisperseSyncManager's daily-alarm handler with trigger
 * resource 0; Main is unused.
 */
package com.coloros.cloud;

class EveryDayAlarmTask implements Runnable
{
    final String action;

    EveryDayAlarmTask(Main main, String action)
    {
        this.action = action;
    }

    @Override
    public void run() {
        DisperseSyncManager.getInstance().handleSyncEveryDayAlarm(0, action);
    }
}
