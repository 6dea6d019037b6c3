/*
 * Reads and writes file-manager sort choices and an APK flag in one private preferences file. Each
 * getter returns a fixed default both when the key is missing and when a null context leaves no
 * preferences.
 */
package com.nearme.clouddisk.module.filemanager.sort;

import android.content.Context;
import android.content.SharedPreferences;

public class SortModeUtils {
	private static final String SHARED_PREFS_NAME = "com.oppo.filemanager_preferences";
	public static final String CATEGORY_SORT_RECORD = "category";
	public static final String BROWSER_SORT_RECORD = "browser";
    public static final String BROWSER_LAST_SORT_RECORD = "browser_last";
    public static final String PARTICULAR_CATEGORY_SORT_RECORD = "particular_category";
	public static final String RECORD_CATEGORY_MODE = "record_mode";
	public static final String RECORD_SORTMODE = "RECORD_SORTMODE";
    
    public static final String IS_UNINSTALL_APK="IS_UNINSTALL_APK";


	public static SharedPreferences getSharedPreferences(Context context) {
		if (context == null) {
			return null;
		}
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	public static int getSharedSortMode(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		if (prefs == null) {
			return SortHelper.FILE_NAME_ORDER;
		}
		return prefs.getInt(RECORD_SORTMODE, SortHelper.FILE_NAME_ORDER);
	}

	public static int getSharedSortMode(Context context, String mode) {
		SharedPreferences prefs = getSharedPreferences(context);
		if (prefs == null) {
			return SortHelper.FILE_NAME_ORDER;
		}
                // The category key defaults to time reverse order and any other key to name order;
                // with a null context every key falls back to name order.
                if (CATEGORY_SORT_RECORD.equals(mode)) {
                    return prefs.getInt(mode, SortHelper.FILE_TIME_REVERSE_ORDER);
                } else {
                    return prefs.getInt(mode, SortHelper.FILE_NAME_ORDER);
                }
	}

	/**
	 * The default is time reverse order for any key, including when there is no context.
	 */
	public static int getParticularSortMode(Context context, String mode) {
		SharedPreferences prefs = getSharedPreferences(context);
		if (prefs == null) {
			return SortHelper.FILE_TIME_REVERSE_ORDER;
		}
		return prefs.getInt(mode, SortHelper.FILE_TIME_REVERSE_ORDER);
	}

    public static boolean getAPKInstallState(Context context) {
        SharedPreferences mSharedPreferences = getSharedPreferences(context);
        if (mSharedPreferences == null) {
            return true;
        }
        // Defaults to true when nothing was stored or no context was given.
        return mSharedPreferences.getBoolean(IS_UNINSTALL_APK, true);
    }

    public static void saveAPKInstallState(Context context, boolean installed) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Needs a non-null context, since the preferences are used without a null check; apply()
        // writes asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_UNINSTALL_APK, installed);
        editor.apply();
    }
}
