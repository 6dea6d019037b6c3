/*
 * Keeps process-wide battery state in static fields and decides when file sync must stop or resume
 * because of heat. setBatteryTemperature stores each reading and stops all sync through
 * CloudSyncFilesManager when the temperature rises across the high threshold. It resumes sync once
 * a stopped device cools to the low threshold, and the gap between 40 and 38 keeps sync from
 * toggling on small changes. Edge detection compares against lastTemperature, which only
 * setLastTemperature changes, so callers must update it between readings.
 */
package com.coloros.cloud.util;

import text.LogHelper;

import android.content.Context;

import app.upload.crypto.CloudSettings;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.file.CloudSyncFilesManager;

public class BatteryStatusUtil {
    public static int highTemperatureThreshold = 40;
    public static int lowTemperatureThreshold = 38;
    private static int batteryLevel = 100;
    private static boolean charging;
    private static float batteryTemperature;
    private static float lastTemperature;
    /**
     * Set only by setHighTemperatureStop. While true, isTemperatureSyncAllowed refuses any reading
     * above the low threshold unless a recent abort time exists.
     */
    private static boolean highTemperatureStop;
    private static int batteryStatus = -1;
    private static boolean syncPaused;

    public static void setCharging(boolean isCharging) {
        LogHelper.logBoolean("setCharging ", isCharging, "BatteryStatusUtil");
        charging = isCharging;
    }

    public static void setSyncPaused(boolean paused) {
        syncPaused = paused;
    }

    public static int getBatteryStatus() {
        return batteryStatus;
    }

    public static boolean isCharging() {
        return charging;
    }

    public static boolean isSyncPaused() {
        return syncPaused;
    }

    public static float getBatteryTemperature() {
        return batteryTemperature;
    }

    // True when a high-temperature stop is active and the temperature has just dropped to the low threshold
    public static boolean shouldResumeSync(float temperature) {
        // Example with a stop active: last 39 and now 38 resumes sync. Last 38 and now 37 does
        // not, because the previous reading must still be above 38.
        return highTemperatureStop && lastTemperature > lowTemperatureThreshold && temperature <= lowTemperatureThreshold;
    }

    public static void setBatteryLevel(int level) {
        LogHelper.logInt("setBatteryLevel ", level, "BatteryStatusUtil");
        batteryLevel = level;
    }

    public static void setLastTemperature(float temperature) {
        lastTemperature = temperature;
    }

    private static void setHighTemperatureStop(boolean stop) {
        highTemperatureStop = stop;
        if (stop) {
            CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).stopAllSync(false);
        } else {
            CloudSyncFilesManager.getInstance(AppComponentImpl.getInstance()).resumeSync();
        }
    }

    public static int getBatteryLevel() {
        return batteryLevel;
    }

    public static boolean isTemperatureSyncAllowed(Context context, String syncType) {
        if (DeveloperRuntime.mockHighTemperature) {
            LogUtil2.debug("BatteryStatusUtil", "DeveloperRuntime.mockHighTemperature = true");
            return false;
        }
        // An abort time recorded less than 24 hours ago (86400000 ms) allows sync at any
        // temperature. The developer mock check above still takes precedence over it.
        long abortTime = CloudSettings.getAbortSyncTemperature(context, syncType);
        if (abortTime > 0 && System.currentTimeMillis() - abortTime < 86400000) {
            LogUtil2.debug("BatteryStatusUtil", "getAbortSyncDateTemperature in cur abort");
            return true;
        } else if (batteryTemperature <= lowTemperatureThreshold) {
            return true;
        } else {
            if (!highTemperatureStop && batteryTemperature < highTemperatureThreshold) {
                return true;
            }
            return false;
        }
    }

    public static void setBatteryTemperature(float temp) {
        LogUtil2.debug("BatteryStatusUtil", "setBatteryTemperature = " + temp);
        batteryTemperature = temp;
        // Only a rise from below 40 to 40 or more starts a stop, so repeated hot readings don't
        // stop sync again. The check is skipped only when sync is paused and the device is also
        // charging.
        if (lastTemperature < highTemperatureThreshold && temp >= highTemperatureThreshold && (!isSyncPaused() || !charging)) {
            // With temp at least 40, this is true only when the mock flag is off and a recent
            // abort time is recorded. In that case sync keeps running and only a warning is
            // logged.
            if (!isTemperatureSyncAllowed(CloudApplication.appContext, "album")) {
                LogUtil2.debug("BatteryStatusUtil", "temperature too high stop all");
                setHighTemperatureStop(true);
                return;
            }
            LogUtil2.warning("BatteryStatusUtil", "Temperature hight, but user force click");
        } else if (shouldResumeSync(temp)) {
            LogUtil2.debug("BatteryStatusUtil", "temperature lower enough to resume sync");
            setHighTemperatureStop(false);
        }
    }
}
