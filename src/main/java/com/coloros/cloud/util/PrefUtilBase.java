package com.coloros.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

/**
 * SharedPreferences操作辅助类，内部提供了各种数据类型的取、存值
 *
 */
public class PrefUtilBase {
    private static final String TAG = "PrefUtilBase";

    /**
     * 清除数据
     *
     * @param editor editor
     */
    protected static void clearAll(SharedPreferences.Editor editor) {
        // clearAll writes synchronously with commit. Every other write here uses apply, which
        // returns before the data reaches disk.
        if (null == editor) {
            LogUtil2.error(TAG, "clearAll failed by editor null");
            return;
        }
        LogUtil2.info(TAG, "clearAll");
        editor.clear();
        editor.commit();
    }

    /**
     * 清除指定key的值
     *
     * @param editor editor
     * @param key key
     */
    protected static void clearPreference(SharedPreferences.Editor editor, final String key) {
        // A null or empty key is ignored.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (editor == null) {
            return;
        }
        editor.remove(key);

        editor.apply();
    }

    /**
     * 指定key的boolean值
     *
     * @param key key
     * @param defVal defVal
     * @return boolean
     */
    protected static boolean getBoolean(final SharedPreferences pref, final String key, boolean defVal) {
        // A null pref means preferences could not be opened, so the default is returned instead of
        // throwing.
        if (null == pref) {
            return defVal;
        }
        return pref.getBoolean(key, defVal);
    }

    /**
     * 指定key的Float值
     *
     * @param key key
     * @param defVal defVal
     * @return float
     */
    protected static float getFloat(final SharedPreferences pref, final String key, float defVal) {
        if (null == pref) {
            return defVal;
        }
        return pref.getFloat(key, defVal);
    }

    /**
     * 指定key的Ｉnt值
     *
     * @param key key
     * @param defVal defVal
     * @return int
     */
    protected static int getInt(final SharedPreferences pref, final String key, int defVal) {
        if (null == pref) {
            return defVal;
        }
        return pref.getInt(key, defVal);
    }

    /**
     * 指定key的Ｌong值
     *
     * @param key key
     * @param defVal defVal
     * @return long
     */
    protected static long getLong(final SharedPreferences pref, final String key, long defVal) {
        if (null == pref) {
            return defVal;
        }
        return pref.getLong(key, defVal);
    }

    /**
     * 获取指定context的SharedPreferences
     *
     * @param context  Context
     * @param nameTail 名字尾
     * @return SharedPreferences
     */
    protected static SharedPreferences getSharedPreferences(final Context context, final String nameTail) {
        if (null == context) {
            LogUtil2.error(TAG, "[getSharedPreferences] Context is null!");
            return null;
        }
        // Android does not allow credential-protected preferences to be read before the user
        // unlocks. Returning null lets the get and put helpers fall back or skip.
        if (!CloudDeviceInfo.isUserUnlocked(context)) {
            LogUtil2.error(TAG, "[getSharedPreferences] Can not get SP while device locking.");
            return null;
        }
        // For example, package p with tail "_persist_pref" gives the file "p_persist_pref",
        // private to this app.
        String prefName = context.getPackageName() + nameTail;
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * 指定key的string值
     *
     * @param key key
     * @param defVal defVal
     * @return String
     */
    protected static String getString(final SharedPreferences pref, final String key, final String defVal) {
        if (null == pref) {
            return defVal;
        }
        return pref.getString(key, defVal);
    }

    /**
     * 指定key的stringsets值
     *
     * @param key key
     * @param defVal defVal
     * @return Set<String>
     */
    protected static Set<String> getStringSet(final SharedPreferences pref, final String key, Set<String> defVal) {
        if (null == pref) {
            return defVal;
        }
        return pref.getStringSet(key, defVal);
    }

    /**
     * 设置指定key的boolean值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putBoolean(SharedPreferences.Editor editor, final String key, final boolean value) {
        // A null editor drops the write silently. The put helpers below all follow this rule.
        if (null == editor) {
            return;
        }
        editor.putBoolean(key, value);
        // apply queues the write asynchronously, so a process killed right after may lose it.
        editor.apply();
    }

    /**
     * 设置指定key的float值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putFloat(SharedPreferences.Editor editor, final String key, final float value) {
        if (null == editor) {
            return;
        }
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * 设置指定key的int值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putInt(SharedPreferences.Editor editor, final String key, final int value) {
        if (null == editor) {
            return;
        }
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 设置指定key的long值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putLong(SharedPreferences.Editor editor, final String key, final long value) {
        if (null == editor) {
            return;
        }
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 设置指定key的String值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putString(SharedPreferences.Editor editor, final String key, final String value) {
        if (null == editor) {
            return;
        }
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 设置指定key的StringSet值
     *
     * @param editor editor
     * @param key key
     * @param value value
     */
    protected static void putStringSet(SharedPreferences.Editor editor, final String key, final Set<String> value) {
        if (null == editor) {
            return;
        }
        editor.putStringSet(key, value);
        editor.apply();
    }
}
