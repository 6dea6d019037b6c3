/*
 * Background step started by checkUserUnlockStatus. If CloudDeviceInfo reports the user unlocked
 * for the dispatcher's context, it runs initAfterUnlock. Otherwise it only logs, and no limit data
 * is loaded by this run.
 */
package com.coloros.cloud.status;

import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;

class UserUnlockTask implements Runnable {

    final DeviceStatusDispatcher dispatcher;

    UserUnlockTask(DeviceStatusDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (CloudDeviceInfo.isUserUnlocked(dispatcher.context)) {
            LogUtil2.info("DeviceStatusDispatcher", "initUserUnlockStatus() user unlocked");
            dispatcher.initAfterUnlock();
        } else {
            LogUtil2.info("DeviceStatusDispatcher", "initUserUnlockStatus() user locked");
        }
    }
}
