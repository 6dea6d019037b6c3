package com.heytap.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Facts about the host app that the statistics records carry.
 */
public final class AppUtil {
    /**
     * The app's statistics id is read from this application meta-data entry.
     */
    private static final String META_APP_CODE = "AppCode";

    private static volatile int sAppId = -1;

    private AppUtil() {
    }

    /**
     * The statistics id of this app; 0 when the manifest declares none.
     */
    public static int getAppId(Context context) {
        if (sAppId >= 0 || context == null) {
            return Math.max(sAppId, 0);
        }
        int appId = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                appId = meta.getInt(META_APP_CODE, 0);
            }
        } catch (Exception e) {
            Logger.logException("AppUtil", e);
        }
        sAppId = appId;
        return appId;
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logger.logException("AppUtil", e);
            return "";
        }
    }
}
