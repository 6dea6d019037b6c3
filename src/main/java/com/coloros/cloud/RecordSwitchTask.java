/*
 * Runnable that calls recordSwitchState on its manager, so uploadSwitchState can move reporting
 * off the caller thread.
 */
package com.coloros.cloud;

class RecordSwitchTask implements Runnable
{
    final RepeatTimeTaskManager manager;

    RecordSwitchTask(RepeatTimeTaskManager manager)
    {
        this.manager = manager;
    }

    public void run()
    {
        manager.recordSwitchState();
    }
}
