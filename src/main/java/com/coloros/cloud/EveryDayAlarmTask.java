package com.coloros.cloud;

class EveryDayAlarmTask implements Runnable
{
    final String action;

    EveryDayAlarmTask(Main main, String s)
    {
        action = s;
    }

    @Override
    public void run() {
        // Alarms handled through this task always report trigger resource 0.
        DisperseSyncManager.getInstance().handleSyncEveryDayAlarm(0, action);
    }
}
