package com.oppo.ocloud.clouddisk;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ProviderInfo;

/**
 * Names of the account app for app.account.token.AccountHelper and CloudUtils3 (which named it
 * PackageHelper). The names it hides are not decoded: decode() decodes nothing and returns what it
 * is given. The account app is found as the package that serves the account's open provider,
 * whose authority the app names in plain (AccountManager); no legacy account app is looked for.
 */
public final class AppPackageHelper {
    private static final String ACCOUNT_AUTHORITY = "com.oppo.usercenter.provider.open";

    private AppPackageHelper() {
    }

    /**
     * Decodes nothing: returns the given text as it is.
     */
    public static String decode(String text) {
        return text;
    }

    /**
     * The package that serves the account's open provider; "" when none is installed.
     */
    public static String getAccountPackage() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return "";
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(ACCOUNT_AUTHORITY, 0);
        return info == null || info.packageName == null ? "" : info.packageName;
    }

    /**
     * The legacy account app's name is hidden and not decoded, so it is "" and never found.
     */
    public static String getLegacyAccountPackage() {
        return decode("");
    }

    /**
     * Whether the package is installed on the device.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Version code of an installed package; 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return 0;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
