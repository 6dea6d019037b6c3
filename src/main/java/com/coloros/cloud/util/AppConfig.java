package com.coloros.cloud.util;

/**
 * Device feature flags, set once at start by CloudApplication from the system features.
 */
public final class AppConfig {
    public static volatile boolean isJobSchedulerSupported;
    public static volatile boolean isMultiAppSupported;
    public static volatile boolean isRuntimePermissionAlertSupported;
    public static volatile boolean isSelfProtectSupported;
    public static volatile boolean isLowRamDevice;
    public static volatile boolean isRelightSupported;
    public static volatile boolean isDrmSupported;
    /** Gallery "only original" mode; nothing turns it on yet. */
    public static volatile boolean sOnlyOriginalEnabled;
    /** Whether slimming checks free storage. */
    public static volatile boolean lowStorageCheckEnabled = true;

    private AppConfig() {
    }
}
