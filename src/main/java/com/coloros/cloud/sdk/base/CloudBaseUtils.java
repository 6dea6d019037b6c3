package com.coloros.cloud.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class CloudBaseUtils {

    private static final String TAG = "CloudBaseUtils";
    /**
     * An empty value means the legacy name has not been built yet. getOldPkg fills it on first
     * use.
     */
    private static String OLD_PACKAGE = "";

    /**
     * Converts an implicit service intent into an explicit one when exactly one service matches.
     *
     * @param context application context.
     * @param implicitIntent The intent bind to cloud service.
     * @return converted explicit intent.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // Returns null when the service cannot be resolved unambiguously, either because no
        // service matches or because more than one does.
        if (implicitIntent == null || context == null) {
            return null;
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        if (resolveInfoList == null || resolveInfoList.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfoList.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // Copies the intent so the caller's implicit intent stays without a component.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Tries the current cloud package first, then the legacy name. It returns "" when neither is
     * installed, which is not the same as the null returned for a null context.
     */
    public static String getCloudPackageName(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "getCloudPackageName. context == null");
            return null;
        }
        String cloudPkg = CloudSdkConstants.OPPO_CLOUD_PACKAGE_NAME;
        if (isPackageInstalled(context, cloudPkg)) {
            return cloudPkg;
        }
        cloudPkg = getOldPkg();
        if (isPackageInstalled(context, cloudPkg)) {
            return cloudPkg;
        }
        return "";
    }

    // Builds the legacy package name from its parts.
    private static String getOldPkg() {
        // There is no locking, but every build produces the same string from constants, so a
        // repeated build does no harm.
        if (!TextUtils.isEmpty(OLD_PACKAGE)) {
            return OLD_PACKAGE;
        }
        // The pieces are joined in order, with the second segment reversed before use.
        StringBuilder su = new StringBuilder(CloudSdkConstants.SO).append(CloudSdkConstants.RO);
        OLD_PACKAGE = new StringBuilder(CloudSdkConstants.DOMAIN).append(CloudSdkConstants.SEPARATOR)
                .append(su.reverse())
                .append(CloudSdkConstants.SEPARATOR).append(CloudSdkConstants.FUNCTION).toString();
        return OLD_PACKAGE;
    }

    /**
     * To check is there is an activity can be found to match the implicit intent
     *
     * @param context the application context
     * @param intent  an implicit intent
     * @return true if there is an activity can be found to match the implicit
     * intent
     */
    public static boolean isIntentExistingActivity(Context context, Intent intent) {
        if (intent == null || context == null) {
            return false;
        }
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * To check is there is a broadcast receiver in the cloud package can be found to
     * match the implicit intent
     *
     * @param context the application context
     * @param intent  an implicit intent
     * @return true if there is a receiver can be found to match the implicit
     * intent
     */
    public static boolean isIntentExistingBroadcastReceiver(Context context, Intent intent) {
        if (intent == null || context == null) {
            return false;
        }
        // This changes the caller's intent: its target package stays set after the call returns.
        intent.setPackage(CloudSdkConstants.OPPO_CLOUD_PACKAGE_NAME);
        return context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Detecting whether the target package is installed on the device
     *
     * @param context     application context
     * @param packageName target package name
     * @return True is the target package is installed on your device,
     * otherwise false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // The context must not be null. Only NameNotFoundException counts as "not installed", and
        // any other exception reaches the caller.
        final PackageManager packageManager = context.getPackageManager();
        boolean installed = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "isPackageInstalled failed. error = " + e.getMessage());
            installed = false;
        }

        return installed;
    }
}
