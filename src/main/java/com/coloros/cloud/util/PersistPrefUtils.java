package com.coloros.cloud.util;

import text.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.CloudApplication;
import com.heytap.statistics.StatisticsEntry;

/**
 * 非重要业务的持久化设置，如cta声明等的值
 */
public class PersistPrefUtils extends PrefUtilBase {
    /**
     * Both are cached from the first call that returns non-null. Later context arguments are
     * ignored, and the same editor is shared by every write.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * 功能简述: 获取指定key的boolean值，提供给外部使用
     *
     * @param context context
     * @param key key
     * @param defVal defVal
     * @return boolean
     */
    public static boolean getBooleanPref(final Context context, final String key, boolean defVal) {
        // Returns defVal while preferences are unavailable, for example before the user unlocks
        // the device.
        return getBoolean(getSharedPreferences(context), key, defVal);
    }

    /**
     * 功能简述: 设置指定key的boolean值，提供给外部使用
     *
     * @param context context
     * @param key key
     * @param value value
     */
    public static void putBooleanPref(final Context context, final String key, final boolean value) {
        // Writes are silently dropped while no editor could be obtained.
        putBoolean(getEditor(context), key, value);
    }

    /**
     * cta声明对话框是否已显示过
     *
     * @param context context
     * @return boolean
     */
    public static boolean isCtaDialogShown(Context context) {
        // Despite the key name, a stored true means the dialog has been shown. A missing value
        // counts as not shown.
        return getBooleanPref(context, "cta_dialog_should_show", false);
    }

    /**
     * 网络连接声明是否已显示
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNetworkStatementShown(final Context context) {
        return getBooleanPref(context, "key_show_network_connect_statement", false);
    }

    /**
     * The network connection statement still has to be shown: it has not been shown (agreed) yet.
     */
    public static boolean shouldShowNetworkStatement(final Context context) {
        return !isNetworkStatementShown(context);
    }

    /**
     * 判断是否检测账户已经登出功能是否开启
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isLogoutCheckOpen(Context context) {
        return getBooleanPref(context, "key_account_logout_broadcast_check_open", false);
    }

    /**
     * 判断是否清除数据
     *
     * @param context context
     * @return boolean
     */
    public static boolean isClearDataEnabled(Context context) {
        // Defaults to true when the key is absent or preferences are unavailable.
        return getBooleanPref(context, "key_application_clear_data", true);
    }

    /**
     * 网络连接声明，显示标志置为true
     *
     * @param context Context
     */
    public static void markNetworkStatementShown(final Context context) {
        putBooleanPref(context, "key_show_network_connect_statement", true);
    }

    /**
     * 获取编辑器，所有的设置都要先获取这个
     *
     * @param context Context
     * @return SharedPreferences.Editor
     */
    public static SharedPreferences.Editor getEditor(final Context context) {
        // Nothing is cached while preferences are unavailable, so the next call tries again.
        if (null == editor) {
            SharedPreferences pref = getSharedPreferences(context);
            if (null != pref) {
                editor = pref.edit();
            }
        }
        return editor;
    }

    /**
     * 获取指定context的SharedPreferences
     *
     * @param context Context
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        if (null == prefs) {
            // The file name is the package name plus "_persist_pref". A null result while the
            // device is locked is not cached, so a later call retries.
            prefs = getSharedPreferences(context, "_persist_pref");
        }
        return prefs;
    }

    /**
     * cta声明对话框已显示过
     *
     * @param context context
     */
    public static void markCtaDialogShown(Context context) {
        putBooleanPref(context, "cta_dialog_should_show", true);
    }

    /**
     * ocloud licenses 已显示标记
     */
    public static void markLicenseShown(Context context) {
        PersistPrefUtils.putBooleanPref(context, "key_show_license", true);
        StatisticsEntry.setCtaCheckPassed(true);
    }

    public static void saveLastChargeFullTime(Context context) {
        long currentTime = System.currentTimeMillis();
        // Stores wall-clock time. The getter returns 0 when nothing was saved.
        putLong(getEditor(context), "key_last_charge_full_time", currentTime);
    }

    public static long getLastChargeFullTime(Context context) {
        return getLong(getSharedPreferences(context), "key_last_charge_full_time", 0L);
    }

    /**
     * 保存integer值
     *
     * @param context Context
     * @param key key
     * @param value value
     */
    public static void putIntPref(final Context context, final String key, final int value) {
        putInt(getEditor(context), key, value);

    }

    /**
     * 获取integer值
     *
     * @param context Context
     * @param key key
     * @param defVal defVal
     * @return int
     */
    public static int getIntPref(final Context context, final String key, final int defVal) {
        return getInt(getSharedPreferences(context), key, defVal);
    }

    /**
     * 功能简述: 根据ocloud licenses是否已显示标记返回
     *
     * @param context context
     * @return boolean
     */
    public static boolean isLicenseShown(Context context) {
        return getBooleanPref(context, "key_show_license", false);
    }

    /**
     * Whether the privacy agreement has been accepted: the same stored mark the licence screens
     * write (markLicenseShown).
     */
    public static boolean hasAgreedPrivacy(Context context) {
        return isLicenseShown(context);
    }

    /**
     * Records when another app last asked to show the privacy policy. Only the time is stored; it
     * is no agreement (see setPrivacyAgreed).
     */
    public static void recordPrivacyEntry(Context context) {
        putLong(getEditor(context), "key_privacy_entry_time", System.currentTimeMillis());
    }

    /**
     * The privacy dialog's agreement, stored as the licence mark that hasAgreedPrivacy reads.
     */
    public static void setPrivacyAgreed(Context context) {
        markLicenseShown(context);
    }

    /**
     * 功能简述: 設置开关的状态
     *
     * @param value 开关状态
     */
    public static void setGuideSwitchState(int value) {
        LogHelper.logInt("set guide switch value = ", value, "PersistPrefUtils");
        PersistPrefUtils.putIntPref(CloudApplication.appContext, "ocloud_login_guide_switch_state",
                value);
    }

    /**
     * 重置云服务开关状态
     */
    public static void resetGuideSwitchState() {
        LogUtil2.debug("PersistPrefUtils", "resetCloudGuideSwitchState");
        // -1 matches the default getGuideSwitchState returns for a missing key, so a reset reads
        // the same as never set.
        setGuideSwitchState(-1);
    }

    /**
     * 功能简述: 获取引导开关状态
     */
    public static int getGuideSwitchState() {
        // Always reads through the application context, never a caller's context.
        SharedPreferences pref = getSharedPreferences(CloudApplication.appContext);
        int value = getInt(pref, "ocloud_login_guide_switch_state", -1);
        LogHelper.logInt("get guide switch value = ", value, "PersistPrefUtils");
        return value;
    }

    /**
     * 设置是否允许清除数据
     *
     * @param context context
     * @param enable enable
     */
    public static void setClearDataEnabled(Context context, boolean enable) {
        putBooleanPref(context, "key_application_clear_data", enable);
    }

    /**
     * 设置检测账户已经登出功能状态
     *
     * @param context context
     * @param open open
     */
    public static void setLogoutCheckOpen(Context context, boolean open) {
        LogUtil2.debug("PersistPrefUtils", "RUS_ACCOUNT_LOGOUT_CHECK_OPEN received");
        putBooleanPref(context, "key_account_logout_broadcast_check_open", open);
    }
}
