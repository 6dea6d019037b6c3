package com.coloros.cloud.status;

import android.content.Context;

import com.android.ex.chips.util.a_2;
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
        int networkType = a_2.b(context);
        ThreadUtils.runOnMainThread(new NetworkChangedTask(this, networkType));
    }
}
