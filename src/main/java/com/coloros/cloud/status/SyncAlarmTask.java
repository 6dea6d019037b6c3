/*
 * Scheduled by the battery receiver when the level enters another band of ten. It asks the agent
 * manager obtained from AppComponentImpl to update its policy.
 */
package com.coloros.cloud.status;

import com.coloros.cloud.AppComponentImpl;

class SyncAlarmTask implements Runnable {
    SyncAlarmTask(DeviceStatusDispatcher.DeviceStatusReceiver deviceStatusReceiver) {}

    @Override
    public void run() {
        AppComponentImpl.getInstance().getAgentManager().updatePolicy();
    }
}
