package com.coloros.cloud;

/**
 * Run by Main for the daily repeat alarm: arms the next run, which also reports the switch
 * states. The service argument is not kept.
 */
class DailyRepeatTask implements Runnable {
    DailyRepeatTask(Main main) {
    }

    @Override
    public void run() {
        RepeatTimeTaskManager.getInstance().scheduleNextRun();
    }
}
