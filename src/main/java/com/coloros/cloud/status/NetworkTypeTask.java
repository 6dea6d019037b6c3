/*
 * Background step of a connectivity change. It reads the current network type through the chips
 * CloudUtils helper and then posts a NetworkChangedTask to the main thread, so listeners are
 * called there rather than on the background thread.
 */
package com.coloros.cloud.status;

import android.content.Context;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.ThreadUtils;

class NetworkTypeTask implements Runnable {
    final Context context;
    final DeviceStatusDispatcher dispatcher;

    NetworkTypeTask(DeviceStatusDispatcher.DeviceStatusReceiver deviceStatusReceiver, Context context, DeviceStatusDispatcher deviceStatusDispatcher) {
        this.context = context;
        this.dispatcher = deviceStatusDispatcher;
    }

    @Override
    public void run() {
        int networkType = CloudUtils.getNetworkType(context);
        ThreadUtils.runOnMainThread(new NetworkChangedTask(this, networkType));
    }
}
