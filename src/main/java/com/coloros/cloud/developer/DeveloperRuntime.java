package com.coloros.cloud.developer;

/**
 * Switches of the developer screens, read by the sync code. The mock flags make the sync code
 * behave as if the named condition held (no connection, server error, low battery...); the
 * developer screen sets them, the sync checks read them.
 */
public class DeveloperRuntime {
    public static volatile boolean mockNoConnect;
    public static volatile boolean mockNetworkError;
    public static volatile boolean mockServerError;
    public static volatile boolean mockCloudSpaceInsufficient;
    public static volatile boolean mockAuthExpire;
    public static volatile boolean mockPermissionDenied;
    public static volatile boolean mockPowerSaveMode;
    public static volatile boolean mockLowBattery;
    public static volatile boolean mockBatteryLowCharging;
    public static volatile boolean mockLocalSpaceInsufficient;
    public static volatile boolean mockLocalTrafficLimit;
    public static volatile boolean mockHighTemperature;
    public static volatile boolean mockBatteryConsumeTooMuch;

    /**
     * Log switch of the developer screen.
     */
    public static volatile boolean devLogEnable;
    /**
     * Log switch sent by the server config.
     */
    public static volatile boolean sCloudLogSwitchOpen;
    public static volatile boolean sDebugEnabled;
    public static volatile boolean devClusterEnabled;
    public static volatile boolean forceSyncImmediate;
    public static volatile boolean forceToAlbumType;
    public static volatile boolean showForceSyncToast;
    public static volatile boolean syncDebugFlag;
    public static volatile boolean restoreDebugFlag;
    public static volatile boolean sDeveloperForceToStorageNew;

    private DeveloperRuntime() {
    }
}
