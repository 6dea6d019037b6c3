/*
 * Persists the flags and timestamps that decide whether an automatic cloud backup may run, in one
 * shared-preferences file reached through lazily cached static prefs and editor objects. Setters
 * write through the shared editor via the PrefUtilBase helpers, and getters read through the
 * cached prefs with fixed defaults. canAutomaticBackup and getCoverType check the same five rules
 * in the same order and stop at the first that holds: elapsed time since the stored boot time, no
 * record, non-native record, manual backup, then restore success. clearBackupRecord resets part of
 * that state. setBootTime must run before the time rule means anything, because an unset boot time
 * reads as 10.
 */
package com.coloros.cloud.cover;

import android.content.Context;
import android.content.SharedPreferences;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtilBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CoverPrefUtils extends PrefUtilBase {
    /**
     * Holds a wall-clock millisecond timestamp written by setBootTime, not an uptime; both time
     * rules measure elapsed time from it.
     */
    private static final String KEY_AT_BOOT_TIME = "key_at_boot_time";

    private static final String KEY_MANUAL_BACKUP = "key_manual_backup";
    private static final String KEY_NON_NATIVE_RECORD = "key_non_native_record";
    private static final String KEY_NON_RECORD = "key_non_record";
    private static final String KEY_RESTORE_DESKTOP_SUCCESS = "key_restore_desktop_success";
    private static final String KEY_RESTORE_SETTING_SUCCESS = "key_restore_setting_success";
    private static final String KEY_IS_FIRST_BACKUP = "key_is_first_backup";
    private static final String KEY_FIRST_RECEIVE = "key_first_receive";
    private static final String KEY_COVER_TIME_RECEIVE = "key_cover_time_receive";
    private static final String KEY_COVER_REPORTED = "key_cover_reported";
    private static final String KEY_COVER_SKIPPED = "key_cover_skipped";

    /** Cover types: which of the rules of canAutomaticBackup lets an automatic backup run. */
    public static final int COVER_TYPE_NONE = 0;
    public static final int COVER_TYPE_TIME = 1;
    public static final int COVER_TYPE_NON_RECORD = 2;
    public static final int COVER_TYPE_NON_NATIVE_RECORD = 3;
    public static final int COVER_TYPE_MANUAL_BACKUP = 4;
    public static final int COVER_TYPE_RESTORE = 5;

    private static final String CONFIG_COVER_TIME_KEY = "dynamic_conf_cover_time";
    /**
     * Hours, returned by getDynamicCoverTime while no dynamic value is stored; 12 hours becomes
     * 12*60*60*1000 = 43,200,000 ms in the time rule.
     */
    private static final long DEFAULT_COVER_TIME = 12;
    /**
     * Default returned by getBootTime; read as a millisecond timestamp it lies near the epoch, so
     * with no stored boot time the elapsed time exceeds any cover time and the time rule holds.
     */
    private static final long DEFAULT_BOOT_TIME = 10;

    private static final String TAG = "CloudCoverPrefUtils";

    /**
     * Built from the first Context passed in and kept for the process, so later calls ignore their
     * Context for this lookup.
     */
    private static SharedPreferences prefs;
    /**
     * One editor shared by every setter, so writes from all callers are staged on this same
     * object.
     */
    private static SharedPreferences.Editor editor;

    public static SharedPreferences getSharedPreferences(Context context) {
        if (prefs == null) {
            prefs = getSharedPreferences(context, "_cover_info");
        }
        return prefs;
    }

    /**
     * Returns null when the prefs lookup gave null; editor then stays null, so the next call tries
     * again.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            SharedPreferences pref = getSharedPreferences(context);
            if (pref != null) {
                editor = pref.edit();
            }
        }
        return editor;
    }

    public static void setBootTime(Context context) {
        putLong(getEditor(context), KEY_AT_BOOT_TIME, System.currentTimeMillis());
    }

    public static long getBootTime(Context context) {
        return getLong(getSharedPreferences(context), KEY_AT_BOOT_TIME, DEFAULT_BOOT_TIME);
    }

    public static void setCoverTimeReceived(Context context) {
        LogUtil2.debug(TAG, " setCoverTimeReceive ");
        putBoolean(getEditor(context), KEY_COVER_TIME_RECEIVE, true);
    }

    public static boolean isCoverTimeReceived(Context context) {
        return  getBoolean(getSharedPreferences(context), KEY_COVER_TIME_RECEIVE, false);
    }

    /**
     * The count is in hours; it replaces the default cover time used by getCoverType, while
     * canAutomaticBackup uses whatever hours its caller passes.
     */
    public static void setDynamicCoverTime(Context context, long count) {
        LogUtil2.debug(TAG, " setIsFirstBackup count: " + count);
        putLong(getEditor(context), CONFIG_COVER_TIME_KEY, count);
    }

    public static long getDynamicCoverTime(Context context) {
        return getLong(getSharedPreferences(context), CONFIG_COVER_TIME_KEY, DEFAULT_COVER_TIME);
    }

    /**
     * The flag is one-way, since nothing in this class sets it back to false, so returning early
     * when it is already true only skips a redundant write.
     */
    public static void setHaveNonNativeRecord(Context context) {
        if (haveNonNativeRecord(context)) {
            return;
        }
        putBoolean(getEditor(context), KEY_NON_NATIVE_RECORD, true);
        LogUtil2.debug(TAG, " setHaveNonNativeRecord is true");
    }

    public static boolean haveNonNativeRecord(Context context) {
        return getBoolean(getSharedPreferences(context), KEY_NON_NATIVE_RECORD, false);
    }

    public static void setHaveNonRecord(Context context) {
        LogUtil2.debug(TAG, " setHaveNonRecord");
        if (haveNonRecord(context)) {
            return;
        }
        putBoolean(getEditor(context), KEY_NON_RECORD, true);
        LogUtil2.debug(TAG, " setHaveNonRecord is true");
    }

    public static boolean haveNonRecord(Context context) {
        LogUtil2.debug(TAG, " isHaveNonRecord");
        return getBoolean(getSharedPreferences(context), KEY_NON_RECORD, false);
    }

    public static void setNotFirstBackup(Context context) {
        LogUtil2.debug(TAG, " setIsFirstBackup ");
        putBoolean(getEditor(context), KEY_IS_FIRST_BACKUP, false);
    }

    /**
     * Reads true until setNotFirstBackup writes false, and reads true again after
     * clearBackupRecord removes the key.
     */
    public static boolean isFirstBackup(Context context) {
        return getBoolean(getSharedPreferences(context), KEY_IS_FIRST_BACKUP, true);
    }

    public static void setNotFirstReceive(Context context) {
        LogUtil2.debug(TAG, " setIsFirstReceive ");
        putBoolean(getEditor(context), KEY_FIRST_RECEIVE, false);
    }

    public static boolean isFirstReceive(Context context) {
        return getBoolean(getSharedPreferences(context), KEY_FIRST_RECEIVE, true);
    }

    /**
     * A new formatter is made on each call, so the SimpleDateFormat, which is not thread-safe, is
     * never shared; output follows yy-MM-dd_HH:mm:ss in the default time zone.
     */
    public static String formatTime(long ms) {
        Date date = new Date(ms);
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd_HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Returns true as soon as one rule holds, checked in the same order as getCoverType; false
     * means no rule allows the backup yet. With coverTime 12 the threshold is 43,200,000 ms,
     * computed in long arithmetic because coverTime is a long, so a boot time more than 12 hours
     * old passes the first rule.
     */
    public static boolean canAutomaticBackup(Context context, long coverTime) {
        // coverTime is given in hours
        boolean thePrescribedTime = System.currentTimeMillis() - getBootTime(context) > coverTime * 60 * 60 * 1000;
        LogUtil2.debug(TAG, "isCanAutomaticBackup thePrescribedTime ==== " + thePrescribedTime);
        if(thePrescribedTime) {
            return true;
        }

        boolean haveNonRecord = haveNonRecord(context);
        LogUtil2.debug(TAG, "isCanAutomaticBackup haveNonRecord ==== " + haveNonRecord);
        if (haveNonRecord) {
            return true;
        }

        boolean haveNonNativeRecord = haveNonNativeRecord(context);
        LogUtil2.debug(TAG, "isCanAutomaticBackup haveNonNativeRecord ==== " + haveNonNativeRecord);
        if (haveNonNativeRecord) {
            return true;
        }

        // Set only by setManualBackup and removed by clearBackupRecord.
        boolean manualBackup = getBoolean(getSharedPreferences(context), KEY_MANUAL_BACKUP, false);
        LogUtil2.debug(TAG, "isCanAutomaticBackup manualBackup ==== " + manualBackup);
        if (manualBackup) {
            return true;
        }

        // When the RuntimeEnvironment flag is true, only the setting-restore flag counts.
        // Otherwise both the setting and desktop restores must have succeeded, because && binds
        // tighter than ?: and so applies only to the else branch.
        boolean RestoreState = RuntimeEnvironment.isOppoExp
                ? getBoolean(getSharedPreferences(context), KEY_RESTORE_SETTING_SUCCESS,false)
                : getBoolean(getSharedPreferences(context), KEY_RESTORE_SETTING_SUCCESS,false)
                && getBoolean(getSharedPreferences(context), KEY_RESTORE_DESKTOP_SUCCESS,false);
        LogUtil2.debug(TAG, "isCanAutomaticBackup RestoreState ==== " + RestoreState);
        if (RestoreState) {
            return true;
        }
        LogUtil2.debug(TAG, "isCanAutomaticBackup Rules are in effect");
        return false;
    }

    public static void setManualBackup(Context context) {
        LogUtil2.debug(TAG, " setManualBackup is true");
        putBoolean(getEditor(context), KEY_MANUAL_BACKUP, true);
    }

    public static void setRestoreDesktopSuccess(Context context) {
        LogUtil2.debug(TAG, "_StateSuccess setRestoreDesktopSuccess is true");
        putBoolean(getEditor(context), KEY_RESTORE_DESKTOP_SUCCESS, true);
    }

    public static void setRestoreSettingSuccess(Context context) {
        LogUtil2.debug(TAG, "_StateSuccess setRestoreSettingSuccess is true");
        putBoolean(getEditor(context), KEY_RESTORE_SETTING_SUCCESS, true);
    }

    /**
     * Forgets the backup history kept here (used when the server lists no backup): the next
     * backup counts as a first backup again and the manual-backup rule no longer applies.
     */
    public static void clearBackupRecord(Context context) {
        LogUtil2.debug(TAG, " clearBackupRecord");
        // May be null when the prefs could not be obtained, and then nothing is removed.
        SharedPreferences.Editor e = getEditor(context);
        if (e != null) {
            // Removing the keys rather than writing values makes isFirstBackup fall back to its
            // default of true and the manual-backup read fall back to false; the non-record,
            // non-native-record and restore flags stay as they are.
            e.remove(KEY_IS_FIRST_BACKUP).remove(KEY_MANUAL_BACKUP).apply();
        }
    }

    /**
     * Reads the flag written by setCoverReported; nothing in this class clears it.
     */
    public static boolean isCoverShown(Context context) {
        return getBoolean(getSharedPreferences(context), KEY_COVER_REPORTED, false);
    }

    public static boolean isCoverSkipped(Context context) {
        return getBoolean(getSharedPreferences(context), KEY_COVER_SKIPPED, false);
    }

    public static void setCoverReported(Context context) {
        putBoolean(getEditor(context), KEY_COVER_REPORTED, true);
    }

    /**
     * The first rule of canAutomaticBackup (same order) that holds with the dynamic cover time,
     * or COVER_TYPE_NONE when the rules still hold the automatic backup back.
     */
    public static int getCoverType(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        // Applies the same time rule as canAutomaticBackup but with the stored dynamic hours; with
        // the default of 12, any boot time older than 43,200,000 ms yields COVER_TYPE_TIME.
        if (System.currentTimeMillis() - getBootTime(context) > getDynamicCoverTime(context) * 60 * 60 * 1000) {
            return COVER_TYPE_TIME;
        }
        if (haveNonRecord(context)) {
            return COVER_TYPE_NON_RECORD;
        }
        if (haveNonNativeRecord(context)) {
            return COVER_TYPE_NON_NATIVE_RECORD;
        }
        if (getBoolean(sp, KEY_MANUAL_BACKUP, false)) {
            return COVER_TYPE_MANUAL_BACKUP;
        }
        boolean restored = RuntimeEnvironment.isOppoExp
                ? getBoolean(sp, KEY_RESTORE_SETTING_SUCCESS, false)
                : getBoolean(sp, KEY_RESTORE_SETTING_SUCCESS, false)
                && getBoolean(sp, KEY_RESTORE_DESKTOP_SUCCESS, false);
        return restored ? COVER_TYPE_RESTORE : COVER_TYPE_NONE;
    }

    /**
     * The value reported for a cover type: the type itself, or -1 for COVER_TYPE_NONE.
     */
    public static int toCoverStatValue(int coverType) {
        // For example, COVER_TYPE_RESTORE gives 5 and COVER_TYPE_NONE gives -1, so 0 is never
        // reported.
        return coverType == COVER_TYPE_NONE ? -1 : coverType;
    }
}
