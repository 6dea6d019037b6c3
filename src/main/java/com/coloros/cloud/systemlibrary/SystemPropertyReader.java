package com.coloros.cloud.systemlibrary;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Reads the device's system properties (android.os.SystemProperties). The context names the
 * caller only; the properties are the same for every app.
 */
public class SystemPropertyReader {
    private SystemPropertyReader() {
    }

    /**
     * The value of the property, or "" when it is not set.
     */
    public static String getProperty(Context context, String key) {
        return SystemProperties.get(key);
    }

    /**
     * The value of the property, or defaultValue when it is not set.
     */
    public static String getProperty(Context context, String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    /**
     * The property read as a boolean ("1", "y", "yes", "on", "true" and their opposites), or
     * defaultValue when it is not set or reads as neither.
     */
    public static boolean getBooleanProperty(Context context, String key, boolean defaultValue) {
        return SystemProperties.getBoolean(key, defaultValue);
    }
}
