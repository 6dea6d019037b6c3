/*
 * Determines whether the gallery app is under app-lock protection by querying a system content
 * provider, and keeps the answer in the public static sIsGallery3dProtected. setGallery3dProtected
 * writes that flag; it requires both the global lock switch and a gallery package entry, and skips
 * recomputing when called again within 500 ms.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.cloud.util.LogUtil2;

public class AppProtectedUtils {
    private static final String TAG = "AppProtectedUtils";
    /** 两次检查的最小间隔 */
    private static final int TIME_OUT = 500;
    /** 上次执行set方法时间 */
    private static long sSetTime;
    public static boolean sIsGallery3dProtected;

    private static final String COM_OPPO_GALLERY3D = "com.oppo.gallery3d";
    private static final String COM_COLOROS_GALLERY3D = "com.coloros.gallery3d";


    /**
     * @param context Context
     * @return true為应用锁打开
     */
    private static boolean isAppProtectedSwitchOn(Context context) {
        // Reads the value column for the pp_privacy_protect key. Only an integer 1 counts as on; a
        // missing row, a null cursor or any exception yields false.
        Cursor cursor = null;
        boolean result = false;
        try {
            Uri uri = Uri.parse("content://com.color.provider.SafeProvider");
            Uri allUri = Uri.withAppendedPath(uri, "settings");
            cursor = context.getContentResolver().query(allUri, new String[]{"value"},
                            "key= ?", new String[]{"pp_privacy_protect"}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(0);
                    if (1 == status) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(TAG, "Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 照片是加了保护的应用 true；
     * @param context Context
     * @return true 相册受保护
     */
    private static boolean isGallery3dProtected(Context context) {
        // True when the protected-package table has any row whose name matches either gallery
        // package; failures yield false.
        Cursor cursor = null;
        boolean isGallery3dProtected = false;
        try {
            Uri uri = Uri.parse("content://com.color.provider.SafeProvider");
            Uri allUri = Uri.withAppendedPath(uri, "pp_privacy_protect");
            cursor = context.getContentResolver().query(allUri, new String[]{"pkg_name"},
                    "pkg_name LIKE 'com.oppo.gallery3d' OR pkg_name LIKE 'com.coloros" +
                            ".gallery3d'", null, null);
            if (cursor != null && cursor.moveToNext()) {
                isGallery3dProtected = true;
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(TAG, "Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isGallery3dProtected;
    }

    public static void setGallery3dProtected(Context context) {
        long time = System.currentTimeMillis();
        long dTime = Math.abs(time - sSetTime);

        // An sSetTime of 0 means no earlier run, so the first call proceeds. A call 300 ms after
        // the previous one returns and keeps the old flag; abs also covers a clock that moved
        // backwards.
        if (sSetTime > 0 && dTime < TIME_OUT) {
            return;
        }

        // Recorded before the checks, so a call with a null context still counts as a run and sets
        // the flag to false.
        sSetTime = time;
        if (context != null  && isAppProtectedSwitchOn(context) && isGallery3dProtected(context)) {
            sIsGallery3dProtected = true;
            return;
        }
        sIsGallery3dProtected = false;
    }
}
