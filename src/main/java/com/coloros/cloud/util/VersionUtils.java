package com.coloros.cloud.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Version facts of the app and of Android.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * The app's version code; 0 when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            LogUtil2.error("VersionUtils", "getVersionCode failed: " + e);
            return 0;
        }
    }

    public static boolean isAndroidOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
