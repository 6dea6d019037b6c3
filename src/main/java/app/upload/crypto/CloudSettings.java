/*
 * Keeps cloud settings as key-value pairs in the shared preferences file OCloudSetting, through
 * static getters and setters. The preferences object and a single editor are made on first use and
 * cached in static fields, so later calls reuse them whatever Context is passed. Several values
 * are kept per type by putting the type in front of a fixed key suffix. FileUtil uses setValue,
 * getStoredValue and clearKey to keep copy records keyed by file name.
 */
package app.upload.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.util.PrefUtilBase;

public final class CloudSettings extends PrefUtilBase {
    /**
     * Cached on the first getSharedPreferences call; if PrefUtilBase returns null it stays null
     * and the lookup is tried again next time.
     */
    private static SharedPreferences prefs = null;
    /**
     * One editor shared by all setters; it is made only once prefs is available and stays null
     * until then.
     */
    private static SharedPreferences.Editor prefsEditor = null;

    public static String getAuthorization(Context context) {
        return getString(getSharedPreferences(context), "authorization", "");
    }

    public static String getBucket(Context context) {
        return getString(getSharedPreferences(context), "bucket", "");
    }

    public static String getVerification(Context context) {
        return getString(getSharedPreferences(context), "verification", "");
    }

    /**
     * Clears every key in the file through the shared editor.
     */
    public static void clear(Context context) {
        PrefUtilBase.clearAll(getEditor(context));
    }

    public static int getManufacturer(Context context) {
        return getInt(getSharedPreferences(context), "manufacturer", -1);
    }

    public static String getPublicKey(Context context) {
        // When nothing is stored, a fixed hex string is returned as the default.
        return getString(getSharedPreferences(context), "publicKey", "305c300d06092a864886f70d0101010500034b003048024100a323a0d84a9e9aade3b78145d69c7203a5098aa4048bea0732e44536a463cff7073efd118726a5ddcb27ad4aa28ba0a64604193359fe97c48ac5cd2a81beb82f0203010001");
    }

    public static void setAuthorization(Context context, String authorization) {
        putString(getEditor(context), "authorization", authorization);
    }

    public static void setBucket(Context context, String bucket) {
        putString(getEditor(context), "bucket", bucket);
    }

    /**
     * Returns null while the preferences cannot be opened; writers must allow for a null editor,
     * as putLong and the boolean setters do.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        if (prefsEditor == null) {
            SharedPreferences prefs = getSharedPreferences(context);
            if (prefs != null) {
                prefsEditor = prefs.edit();
            }
        }
        return prefsEditor;
    }

    /**
     * Local version that returns the default for a null preferences object instead of failing.
     */
    protected static long getLong(SharedPreferences prefs, String key, long defValue) {
        if (prefs == null) {
            return defValue;
        }
        return prefs.getLong(key, defValue);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (prefs == null) {
            prefs = PrefUtilBase.getSharedPreferences(context, "OCloudSetting");
        }
        return prefs;
    }

    public static void setVerification(Context context, String verification) {
        putString(getEditor(context), "verification", verification);
    }

    public static void setPublicKey(Context context, String publicKey) {
        putString(getEditor(context), "publicKey", publicKey);
    }

    public static void setToken(Context context, String token) {
        putString(getEditor(context), "token", token);
    }

    /**
     * Removes one key; FileUtil clears a copy record this way once a copy has succeeded.
     */
    public static void clearKey(Context context, String key) {
        PrefUtilBase.clearPreference(getEditor(context), key);
    }

    /**
     * Writes asynchronously with apply; a null editor makes the call do nothing.
     */
    protected static void putLong(SharedPreferences.Editor editor, String key, long value) {
        if (editor == null) {
            return;
        }
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setManufacturer(Context context, int manufacturer) {
        putInt(getEditor(context), "manufacturer", manufacturer);
    }

    /**
     * The key is the type followed by a suffix, so type "photo" is stored under
     * "photokey_abort_sync_temperature". Being static synchronized, it locks the class and runs
     * one at a time with the other synchronized per-type methods.
     */
    public static synchronized void setAbortSyncTemperature(Context context, String type, long abortTime) {
        String key = type + "key_abort_sync_temperature";
        putLong(getEditor(context), key, abortTime);
    }

    public static String getStoredValue(Context context, String key) {
        return PrefUtilBase.getString(getSharedPreferences(context), key, "");
    }

    /**
     * Returns 0 when nothing has been stored for the type.
     */
    public static synchronized long getRefreshShowTime(Context context, String type) {
        String key = type + "key_refresh_show_time";
        return getLong(getSharedPreferences(context), key, 0L);
    }

    /**
     * False when unset or when the preferences cannot be opened.
     */
    public static synchronized boolean isTipHidden(Context context, String type) {
        String key = type + "key_is_not_show_tip";
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs != null && prefs.getBoolean(key, false);
    }

    public static String getToken(Context context) {
        return PrefUtilBase.getString(getSharedPreferences(context), "token", "");
    }

    public static boolean hasBackupTime(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs != null && prefs.getBoolean("key_has_backup_time", false);
    }

    /**
     * Stores the value as-is under any key; FileUtil.copyFile uses it to map a source file name to
     * its destination path.
     */
    public static void setValue(Context context, String key, String oldPath) {
        PrefUtilBase.putString(getEditor(context), key, oldPath);
    }

    public static synchronized void setRefreshShowTime(Context context, String type, long refreshShowTime) {
        String key = type + "key_refresh_show_time";
        putLong(getEditor(context), key, refreshShowTime);
    }

    /**
     * Quietly skipped when no editor can be made.
     */
    public static void setHasBackupTime(Context context, boolean hasBackupTime) {
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean("key_has_backup_time", hasBackupTime);
            editor.apply();
        }
    }

    /**
     * Reads the same type-prefixed key that setAbortSyncTemperature writes; 0 if unset.
     */
    public static synchronized long getAbortSyncTemperature(Context context, String type) {
        String key = type + "key_abort_sync_temperature";
        return getLong(getSharedPreferences(context), key, 0L);
    }

    /**
     * Same scheme with the suffix key_abort_sync_consume, so the temperature and consumption times
     * for one type stay apart.
     */
    public static synchronized void setAbortSyncConsume(Context context, String type, long abortTime) {
        String key = type + "key_abort_sync_consume";
        putLong(getEditor(context), key, abortTime);
    }

    public static synchronized long getAbortSyncConsume(Context context, String type) {
        String key = type + "key_abort_sync_consume";
        return getLong(getSharedPreferences(context), key, 0L);
    }

    public static synchronized void setTipHidden(Context context, String type, boolean hiddenTip) {
        String key = type + "key_is_not_show_tip";
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean(key, hiddenTip);
            editor.apply();
        }
    }
}
