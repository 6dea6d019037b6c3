/*
 * Stores cloud-disk settings in one SharedPreferences file named by NAME: batch sizes for delete,
 * force delete, recovery and shift, a config update time, a network request interval, and flags
 * for mobile-data transfer and low space. Every reader goes through getSharedPreferences and every
 * writer through getEditor. Both cache their result in static fields on first use, so the Context
 * given to the first successful call decides which preferences object all later calls share. The
 * actual reads and writes are delegated to PrefUtilBase.
 */
package com.nearme.clouddisk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.util.PrefUtilBase;

public final class CloudDiskPreUtil extends PrefUtilBase {

    public static final String BATCH_DELETE_SIZE = "batch_delete_size";

    public static final String BATCH_FORCE_DELETE_SIZE = "batch_force_delete_size";

    public static final String BATCH_RECOVERY_SIZE = "batch_recovery_size";

    public static final String BATCH_SHIFT_SIZE = "batch_shift_size";

    public static final String CONFIG_LAST_UPDATE_TIME = "config_last_update_time";

    public static final String IS_GPRS_TEMP_DOWNLOAD_USE_ENABLE = "is_gprs_temp_download_use_enable";

    public static final String IS_GPRS_TEMP_UPLOAD_USE_ENABLE = "is_gprs_temp_upload_use_enable";

    public static final String IS_GPRS_USE_ENABLE = "is_gprs_use_enable";

    public static final String IS_SPACE_NOT_ENOUGH = "is_space_not_enough";

    public static final String KEY_UP_DOWN_LOAD_UNDER_WIFI = "key_up_down_load_under_wifi";

    private static final String NAME = "CloudDiskSetting";

    public static final String REQUEST_NET_INTERVAL = "request_net_interval";

    private static final String TAG = "CloudDiskPreUtil";

    /**
     * One editor is shared by clear and all put methods; it is created lazily from sPref and kept
     * for the life of the process, so every caller's edits go through the same Editor object.
     */
    private static SharedPreferences.Editor sEditor = null;

    /**
     * Filled by the first getSharedPreferences call that gets a result and reused afterwards,
     * whatever Context later callers pass.
     */
    private static SharedPreferences sPref;

    private CloudDiskPreUtil() {
    }

    public static void clear(Context context) {
        // Uses the cached editor, so it clears the same file that the put methods write.
        PrefUtilBase.clearAll(getEditor(context));
    }

    public static int getBatchDeleteSize(Context context, int defaultValue) {
        // The key literal equals BATCH_DELETE_SIZE, so renaming one means changing the other; the
        // caller's default is handed to PrefUtilBase.getInt unchanged.
        return PrefUtilBase.getInt(getSharedPreferences(context), "batch_delete_size", defaultValue);
    }

    public static int getBatchForceDeleteSize(Context context, int defaultValue) {
        return PrefUtilBase.getInt(getSharedPreferences(context), "batch_force_delete_size", defaultValue);
    }

    public static int getBatchRecoverySize(Context context, int defaultValue) {
        return PrefUtilBase.getInt(getSharedPreferences(context), "batch_recovery_size", defaultValue);
    }

    public static int getBatchShiftSize(Context context, int defaultValue) {
        return PrefUtilBase.getInt(getSharedPreferences(context), "batch_shift_size", defaultValue);
    }

    public static long getConfigLastUpdateTime(Context context, long defaultValue) {
        return PrefUtilBase.getLong(getSharedPreferences(context), "config_last_update_time", defaultValue);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        // The editor is built once; if getSharedPreferences returns null, sEditor stays null, null
        // is returned, and the next call tries again.
        if (sEditor == null) {
            SharedPreferences sp = getSharedPreferences(context);
            if (sp != null) {
                sEditor = sp.edit();
            }
        }
        return sEditor;
    }

    public static long getRequestNetInterval(Context context, long defaultValue) {
        return PrefUtilBase.getLong(getSharedPreferences(context), "request_net_interval", defaultValue);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // After the first non-null result PrefUtilBase is not asked again, so a different Context
        // passed later is ignored; a null result is retried on the next call.
        if (sPref == null) {
            sPref = PrefUtilBase.getSharedPreferences(context, NAME);
        }
        return sPref;
    }

    public static boolean isEnableTempUploadUseGprsTransfer(Context context) {
        // Defaults to false, so temporary upload over mobile data stays off until
        // setEnableTempUploadUseGprsTransfer stores true.
        return PrefUtilBase.getBoolean(getSharedPreferences(context), "is_gprs_temp_upload_use_enable", false);
    }

    public static boolean isEnableUseGprsTransfer(Context context) {
        return PrefUtilBase.getBoolean(getSharedPreferences(context), "is_gprs_use_enable", false);
    }

    public static boolean isSpaceNotEnough(Context context) {
        return PrefUtilBase.getBoolean(getSharedPreferences(context), "is_space_not_enough", false);
    }

    public static void putBatchDeleteSize(Context context, int value) {
        PrefUtilBase.putInt(getEditor(context), "batch_delete_size", value);
    }

    public static void putBatchForceDeleteSize(Context context, int value) {
        PrefUtilBase.putInt(getEditor(context), "batch_force_delete_size", value);
    }

    public static void putBatchRecoverySize(Context context, int value) {
        PrefUtilBase.putInt(getEditor(context), "batch_recovery_size", value);
    }

    public static void putBatchShiftSize(Context context, int value) {
        PrefUtilBase.putInt(getEditor(context), "batch_shift_size", value);
    }

    public static void putConfigLastUpdateTime(Context context, long value) {
        PrefUtilBase.putLong(getEditor(context), "config_last_update_time", value);
    }

    public static void putRequestNetInterval(Context context, long value) {
        PrefUtilBase.putLong(getEditor(context), "request_net_interval", value);
    }

    public static void setEnableTempUploadUseGprsTransfer(Context context, boolean enable) {
        // Writes through the shared editor; whether the value is committed at once is decided
        // inside PrefUtilBase.putBoolean.
        PrefUtilBase.putBoolean(getEditor(context), "is_gprs_temp_upload_use_enable", enable);
    }

    public static void setEnableUseGprsTransfer(Context context, boolean enable) {
        PrefUtilBase.putBoolean(getEditor(context), "is_gprs_use_enable", enable);
    }

    public static void setSpaceNotEnough(Context context, boolean enable) {
        PrefUtilBase.putBoolean(getEditor(context), "is_space_not_enough", enable);
    }
}
