/*
 * Wraps one SharedPreferences file with typed getters and setters, plus named accessors for each
 * setting the SDK keeps, such as channel, upload and start times, page tracking and the new-user
 * flag. Every write uses apply, so it returns at once; the value reaches disk later, while reads
 * in the same process already see it. Getters take a default that is returned when the key was
 * never written.
 */
package com.heytap.statistics.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Key-value settings of the statistics SDK, kept in one private preferences file.
 */
public final class PreferenceStore {
    private static final String PREFS_NAME = "statistics_prefs";

    private static final String KEY_SSOID = "ssoid";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time";
    private static final String KEY_UPLOAD_TIME_ALLOWED = "upload_time_allowed";
    private static final String KEY_APP_START_ID = "app_start_id";
    private static final String KEY_APP_START_TIME = "app_start_time";
    private static final String KEY_PAGE_RECORD_TIME = "page_record_time";
    private static final String KEY_NEW_USER = "new_user";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_LAST_PAUSE_TIME = "last_pause_time";
    private static final String KEY_LAST_RESUME_TIME = "last_resume_time";
    private static final String KEY_LAST_PAGE_NAME = "last_page_name";
    private static final String KEY_PAGE_ACTIVITIES = "page_activities";
    private static final String KEY_PAGE_DURATION = "page_duration";

    private PreferenceStore() {
    }

    /**
     * The application context is used so that any Context passed in resolves to the same app-wide
     * file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Same as setLong; both names write the same key and value.
     */
    public static void putLong(Context context, String key, long value) {
        setLong(context, key, value);
    }

    /**
     * A null Boolean default reads as false, and a null value in setBoolean writes false, so
     * neither method unboxes null.
     */
    public static boolean getBoolean(Context context, String key, Boolean def) {
        return prefs(context).getBoolean(key, def != null && def);
    }

    public static void setBoolean(Context context, String key, Boolean value) {
        prefs(context).edit().putBoolean(key, value != null && value).apply();
    }

    /**
     * Returns a copy, so callers may keep or change it freely.
     */
    public static Set<String> getStringSet(Context context, String key, Set<String> def) {
        // Reading with a null default tells a stored set apart from a missing key. Then def is
        // returned as it is, and only a stored set is copied.
        Set<String> set = prefs(context).getStringSet(key, null);
        return set == null ? def : new HashSet<>(set);
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        // Passing null to putStringSet removes the key instead of storing an empty set.
        prefs(context).edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public static void setSsoid(Context context, String ssoid) {
        setString(context, KEY_SSOID, ssoid);
    }

    public static String getChannel(Context context) {
        // This default channel is returned until setChannel stores one.
        return getString(context, KEY_CHANNEL, "_channel_default");
    }

    public static void setChannel(Context context, String channel) {
        setString(context, KEY_CHANNEL, channel);
    }

    /**
     * 0 when no upload has been recorded yet.
     */
    public static long getLastUploadTime(Context context) {
        return getLong(context, KEY_LAST_UPLOAD_TIME, 0L);
    }

    public static void saveLastUploadTime(Context context) {
        // Stores the wall-clock time at the moment of the call, not a time passed in by the
        // caller.
        setLong(context, KEY_LAST_UPLOAD_TIME, System.currentTimeMillis());
    }

    /**
     * Starts the period again from now, after the stale tables were dropped.
     */
    public static void resetLastUploadTime(Context context) {
        saveLastUploadTime(context);
    }

    public static boolean isUploadTimeAllowed(Context context) {
        // Defaults to true when the key was never written.
        return prefs(context).getBoolean(KEY_UPLOAD_TIME_ALLOWED, true);
    }

    /**
     * Each app start gets a new id; it is kept until the next start.
     */
    public static String getAppStartId(Context context) {
        // This is not a plain getter. Each call creates and saves a new random id, replacing the
        // stored one, so call it once per app start and keep the returned value.
        String id = UUID.randomUUID().toString();
        setString(context, KEY_APP_START_ID, id);
        return id;
    }

    /**
     * The time of the start that ends now becomes the record time of the pages visited since
     * then.
     */
    public static void setAppStartTime(Context context, long time) {
        SharedPreferences p = prefs(context);
        // The old start time is read before the new one is put, so page_record_time gets the
        // previous start. On the first call no start is stored yet, so both keys get the given
        // time. For example, calls with 100 and then 250 leave page_record_time at 100 and
        // app_start_time at 250.
        p.edit().putLong(KEY_PAGE_RECORD_TIME, p.getLong(KEY_APP_START_TIME, time))
                .putLong(KEY_APP_START_TIME, time).apply();
    }

    public static long getPageRecordTime(Context context) {
        // Before any start time is saved, this returns the current time, which differs on every
        // call.
        return getLong(context, KEY_PAGE_RECORD_TIME, System.currentTimeMillis());
    }

    public static boolean isNewUser(Context context) {
        // True until setNewUser(false) is stored, so a fresh install counts as a new user.
        return prefs(context).getBoolean(KEY_NEW_USER, true);
    }

    public static void setNewUser(Context context, boolean isNew) {
        prefs(context).edit().putBoolean(KEY_NEW_USER, isNew).apply();
    }

    public static String getRegId(Context context) {
        return getString(context, KEY_REG_ID, "");
    }

    /**
     * -1 when no pause has been recorded.
     */
    public static long getLastPauseTime(Context context) {
        // Callers should test for -1 before subtracting this from another time to get a duration.
        return getLong(context, KEY_LAST_PAUSE_TIME, -1L);
    }

    public static void setLastPauseTime(Context context, long time) {
        setLong(context, KEY_LAST_PAUSE_TIME, time);
    }

    public static long getLastResumeTime(Context context) {
        // Uses the same -1 default as the pause time when no resume has been stored.
        return getLong(context, KEY_LAST_RESUME_TIME, -1L);
    }

    public static void setLastResumeTime(Context context, long time) {
        setLong(context, KEY_LAST_RESUME_TIME, time);
    }

    public static String getLastPageName(Context context) {
        return getString(context, KEY_LAST_PAGE_NAME, "");
    }

    public static void setLastPageName(Context context, String name) {
        setString(context, KEY_LAST_PAGE_NAME, name);
    }

    public static String getPageActivities(Context context) {
        return getString(context, KEY_PAGE_ACTIVITIES, "");
    }

    public static void setPageActivities(Context context, String activities) {
        setString(context, KEY_PAGE_ACTIVITIES, activities);
    }

    public static int getPageDuration(Context context) {
        // 0 until a duration is stored.
        return getInt(context, KEY_PAGE_DURATION, 0);
    }

    public static void setPageDuration(Context context, int duration) {
        setInt(context, KEY_PAGE_DURATION, duration);
    }
}
