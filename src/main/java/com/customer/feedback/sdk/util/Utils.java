/*
 * Static helpers for the feedback SDK. They keep boolean flags in the "feedback_setting"
 * preferences, read the app label and manifest meta-data, and read system properties through
 * reflection. From those properties they derive a ROM major version and a region check, and they
 * also report night or light UI mode and gesture navigation. Most helpers turn lookup failures
 * into a default value instead of throwing, though getSystemProperties rethrows
 * IllegalArgumentException.
 */
package com.customer.feedback.sdk.util;

import text.LogHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class Utils {
    public static final String REQUEST_NETWORK_USER_AGREE = "network_user_agree";
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAV_BAR_MODE_GESTURAL = 2;
    private static final String NETWORK_REMINDER = "network_reminder";
    private static final String CONFIG_STATE = "config_state";
    private static final String SETTING_NAME = "feedback_setting";
    /**
     * The property key is built once when the class loads, with transStringOp supplying its middle
     * part.
     */
    private static final String OP_ROM_VERSION = LogHelper.startBuilder("ro.build.version.").append(transStringOp()).append("rom").toString(); 
    private boolean mNetworkReminderFlag = false;


    /**
     * Reads the secure setting "navigation_mode"; a missing setting counts as 0, so only the value
     * 2 reports gesture navigation.
     */
    public static boolean gestureButtonEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) ==
                NAV_BAR_MODE_GESTURAL;
    }


    /**
     * Returns null only when the package lookup fails. Unlike NotificationHelper.getAppName, it
     * resolves the label through labelRes instead of getApplicationLabel.
     */
    public static String getAppName(Context context) {
        PackageManager pkm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pkm.getPackageInfo(context.getPackageName(), 0);
            return context.getResources().getString(pkgInfo.applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean getConfigState(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(CONFIG_STATE, false);
    }

    /**
     * 获取meta
     */
    public static String getMeta(Context context, final String metaKey) {
        try {
            String mKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).
                    metaData.getString(metaKey);
            return mKey;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Defaults to true, so the reminder counts as on until setNetworkReminderFlag stores false.
     */
    public static boolean getNetworkReminderFlag(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(NETWORK_REMINDER, true);
    }

    /**
     * Calls the hidden SystemProperties.get through reflection. The class object is passed as
     * receiver, which a static method ignores. IllegalArgumentException is rethrown, and every
     * other failure returns defValue.
     */
    public static String getSystemProperties(String key, String defValue) throws IllegalArgumentException {
        String Value = defValue;
        try {
            Class classType = Class.forName("android.os.SystemProperties");
            Method m = classType.getMethod("get", String.class, String.class);
            Object result = m.invoke(classType, new String(key), new String(defValue));
            Value = (String) result;
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            Value = defValue;
        }
        return Value;
    }

    /**
     * Takes the digits between the first 'v' and the first '.'. For example, "V11.2" becomes
     * "v11.2", giving substring(1, 3) = "11" and the result 11. A missing property, no 'v' or '.',
     * or non-numeric text gives 1. It assumes the 'v' comes before the '.', because otherwise
     * substring throws.
     */
    public static int getVersionNum() {
        String rom = getSystemProperties(OP_ROM_VERSION, "");
        if (TextUtils.isEmpty(rom))
            return 1;
        else {
            String str = rom.toLowerCase();
            int first = str.indexOf('v');
            int last = str.indexOf('.');
            String version_str = null;
            if (first != -1 && last != -1) {
                version_str = str.substring(first + 1, last);
            } else {
                return 1;
            }
            if (version_str == null) {
                return 1;
            } else {
                int version;
                try {
                    version = Integer.valueOf(version_str);
                } catch (java.lang.NumberFormatException e) {
                    return 1;
                }
                return version;
            }
        }
    }

    /**
     * The XOR requires that exactly one of the two properties is set. The device is then export
     * when that value is not "CN". For example, oem "IN" with the other unset gives true, and oem
     * unset with the other "CN" gives false. Both set or both unset gives false.
     */
    public static boolean isExpVersion() {
        String oem = getSystemProperties("persist.sys.oem.region", "NOTHING");
        String oversea = getSystemProperties(ApplicationConstants.OP_IS_EXP, "NOTHING");
        if (("NOTHING".equals(oversea)) ^ ("NOTHING".equals(oem))) {
            return "NOTHING".equals(oem) ? !"CN".equals(oversea) : !"CN".equals(oem);
        } else {
            return false;
        }
    }

    /**
     * True when the class com.<transStringOp>.common.IntlConstants can be loaded; any failure to
     * load it gives false.
     */
    public static boolean isIntl() {
        try {
            Class.forName("com." + transStringOp() + ".common.IntlConstants");
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Not the inverse of isNightMode: with UI_MODE_NIGHT_UNDEFINED both methods return false.
     */
    public static boolean isLightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_NO;
    }

    public static boolean isNightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNullOrEmpty(String src) {
        if (src == null || (src.length() <= 0)) {
            return true;
        } else {
            return false;
        }
    }


    //判断设备是否声明该品牌的系统特性
    public static boolean isOPlus(Context context) {
        return context.getPackageManager().hasSystemFeature(ApplicationConstants.OPLUS_BRAND);
    }

    /**
     * commit writes synchronously, unlike setNetworkReminderFlag, which uses apply.
     */
    public static void setConfigState(Context context, boolean state) {
        SharedPreferences sPref = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        Editor editor = sPref.edit();
        editor.putBoolean(CONFIG_STATE, state);
        editor.commit();
    }

    public static void setNetworkReminderFlag(Context context, boolean flag) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(NETWORK_REMINDER, flag);
        editor.apply();
    }

    /**
     * Each trans method builds a new String from a fixed char array on every call. transStringOp
     * also feeds the property key, the feature name and the class name used above.
     */
    public static String transStringCo() {
        char c[] = {'C', 'O', 'L', 'O', 'R', 'O', 'S'};
        return new String(c);
    }

    public static String transStringOPlus() {
        char c[] = {'o', 'n', 'e', 'p', 'l', 'u', 's'};
        return new String(c);
    }

    public static String transStringOp() {
        char c[] = {'o', 'p', 'p', 'o'};
        return new String(c);
    }
}
