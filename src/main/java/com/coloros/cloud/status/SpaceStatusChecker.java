package com.coloros.cloud.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;

/**
 * Sync state and result code of the modules that transfer files (album and record), as published
 * by CloudStatusProvider, and the cloud space state. Album keeps its values in the gallery's
 * global status; record keeps them in this class's preferences. Each change is announced on
 * content://ocloudstatus/&lt;module&gt;/sync and /result, the paths the status clients observe.
 */
public class SpaceStatusChecker {
    private static final String TAG = "SpaceStatusChecker";
    private static final String PREFS = "cloud_module_status";
    private static final String[] MODULES = {"album", "record"};

    private SpaceStatusChecker() {
    }

    public static String[] getModules() {
        return MODULES.clone();
    }

    /**
     * @param syncState  0 when the module is not syncing, 1 while it syncs
     * @param resultCode the module's last sync result code
     */
    public static void updateModuleStatus(Context context, String module, int syncState, int resultCode) {
        LogUtil2.info(TAG, "updateModuleStatus module = " + module + ", state = " + syncState + ", code = " + resultCode);
        if (context == null || module == null) {
            return;
        }
        if ("album".equals(module)) {
            GalleryProviderUtils.setSyncState(context, syncState != 0);
            GalleryProviderUtils.setSyncResultCode(context, resultCode);
        } else {
            prefs(context).edit()
                    .putInt(module + "_sync_state", syncState)
                    .putInt(module + "_sync_result_code", resultCode)
                    .apply();
        }
        notifyChange(context, module, "sync");
        notifyChange(context, module, "result");
    }

    public static void updateStatus(Context context, String module, int syncState, int resultCode) {
        updateModuleStatus(context, module, syncState, resultCode);
    }

    /**
     * The last result code of the module, 0 when none was recorded.
     */
    static int getResultCode(Context context, String module) {
        if ("album".equals(module)) {
            return GalleryProviderUtils.getSyncResultCode(context);
        }
        return prefs(context).getInt(module + "_sync_result_code", 0);
    }

    /**
     * False only when the last sync found the cloud space full.
     */
    public static boolean isSpaceEnough(Context context) {
        return !GalleryProviderUtils.isSpaceFullState(context, false);
    }

    /**
     * The service status is OK when the user has agreed to the statement and the cloud space is
     * not full.
     */
    public static boolean isSpaceStatusOk(Context context) {
        return PersistPrefUtils.isLicenseShown(context) && isSpaceEnough(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void notifyChange(Context context, String module, String path) {
        Uri uri = Uri.parse("content://ocloudstatus/" + module + "/" + path);
        context.getContentResolver().notifyChange(uri, null);
    }
}
