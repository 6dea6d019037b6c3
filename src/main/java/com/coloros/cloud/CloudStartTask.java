/*
 * Runnable that only asks the repeat-time task singleton to schedule its next run; the Main
 * argument is ignored.
 */
package com.coloros.cloud;

class CloudStartTask implements Runnable
{
    CloudStartTask(Main main)
    {
    }

    @Override
    public void run() {
        RepeatTimeTaskManager.getInstance().scheduleNextRun();
    }
}
