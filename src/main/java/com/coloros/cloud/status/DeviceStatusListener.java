/*
 * Callbacks through which DeviceStatusDispatcher reports charging state with battery level, and
 * network type.
 */
package com.coloros.cloud.status;

public interface DeviceStatusListener {
    void onChargingStateChanged(boolean charging, int batteryLevel);

    void onNetworkChanged(int networkType);
}
