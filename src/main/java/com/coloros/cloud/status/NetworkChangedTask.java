/*
 * Runs on the main thread with a network type already read by NetworkTypeTask. It calls
 * onNetworkChanged on each non-null listener, iterating over a copy of the dispatcher's list so
 * listeners can change the list during the calls.
 */
package com.coloros.cloud.status;

import java.util.ArrayList;

class NetworkChangedTask implements Runnable {

    final NetworkTypeTask task;
    final int networkType;

    NetworkChangedTask(NetworkTypeTask task, int networkType) {
        this.task = task;
        this.networkType = networkType;
    }

    @Override
    public void run() {
        for (DeviceStatusListener deviceStatusListener : new ArrayList<>(task.dispatcher.listeners)) {
            if (deviceStatusListener != null) {
                deviceStatusListener.onNetworkChanged(networkType);
            }
        }
    }
}
