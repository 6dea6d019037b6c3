package com.customer.feedback.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.customer.feedback.sdk.FeedbackHelper;

/**
 * The app facts sent in the headers of feedback requests.
 */
public final class HeaderInfoHelper {
    private static volatile String sAppCode = "";
    private static volatile boolean sAppCodeSet;

    private HeaderInfoHelper() {
    }

    /**
     * The code set by setAppCode, else the one declared in the manifest.
     */
    public static String getAppCode(Context context) {
        if (sAppCodeSet) {
            return sAppCode;
        }
        return FeedbackHelper.getAppCode(context);
    }

    public static void setAppCode(boolean set, String appCode) {
        sAppCodeSet = set;
        sAppCode = appCode == null ? "" : appCode;
    }

    /**
     * The version set through FeedbackHelper.setAppVersion, else the package's version name.
     */
    public static String getAppVersion(Context context) {
        String version = FeedbackHelper.getAppVersion();
        if (version != null && !version.isEmpty()) {
            return version;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
