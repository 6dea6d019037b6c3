/*
 * Schedules one wake-up alarm that broadcasts an explicit intent to ClusterAlarmReceiver, and
 * stores the yyyy-MM-dd date of that alarm in default shared preferences. setTriggerClusterAlarm
 * adds the configured interval of days to the current time and turns it into a date. When that
 * date differs from the stored one, it replaces any existing alarm with one at the start of that
 * day plus a random spread offset, then stores the date. The clear methods cancel the pending
 * intent, and can also empty the stored date so the next scheduling call is not skipped. Every
 * public method synchronizes on the class.
 */
package com.oppo.ocloud.album.cluster;

import text.LogHelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ClusterAlarmManager
{
    private static final String DATE_TEMPLATE = "yyyy-MM-dd";
    private static final String KEY_TRIGGER_CLUSTER_DATE = "KEY_ALARM_TRIGGER_CLUSTER_DATE";
    private static final long NEXT_ALARM_RANGE_MAX = 3600000L;
    public static final long ONE_DAY_SPAN_IN_MILLS = 86400000L;
    private static final String TAG = "Cluster.ClusterAlarmManager";
    
    /**
     * Returns the configured interval in days times one day in milliseconds, for example 3 days
     * gives 259,200,000; the int is promoted to long before multiplying, so it cannot overflow
     * int. A null context falls back to one day.
     */
    private static long calculateNextAlarmDateInMills(@NonNull final Context context) {
        if (context == null) {
            return 86400000L;
        }
        final int alarmIntervalDays = ClusterLimitHelper.getInstance().getValues().getAlarmIntervalDays();
        LogHelper.logValue("calculateNextAlarmDateInMills()  internalDays = ", alarmIntervalDays, "Cluster.ClusterAlarmManager");
        return alarmIntervalDays * 86400000L;
    }
    
    /**
     * The date is parsed to the start of that day in the default time zone. For example, a spread
     * range of 2 hours adds an offset in [0, 7,200,000) ms on top of that midnight.
     */
    private static long calculateNextAlarmTime(final String date) {
        final long date2Mills = date2Mills(date, "yyyy-MM-dd");
        // random offset within the configured spread range (in hours)
        final long randomTime = random(ClusterLimitHelper.getInstance().getValues().getAlarmSpreadRange() * 3600000L);
        LogUtil2.debug("Cluster.ClusterAlarmManager", LogHelper.builderWithValue("calculateNextAlarmTime nextTime = ", date2Mills, ", randomTime = ").append(randomTime).toString());
        return date2Mills + randomTime;
    }
    
    /**
     * FLAG_NO_CREATE yields null when no matching pending intent exists, so nothing is cancelled
     * then. Request code 0 and the intent from getAlarmIntent must match what
     * setTriggerClusterAlarm used, or the cancel misses.
     */
    public static synchronized void clearClusterAlarm(final Context context) {
        if (context == null) {
            return;
        }
        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, getAlarmIntent(), PendingIntent.FLAG_NO_CREATE);
        if (broadcast != null) {
            ((AlarmManager)context.getSystemService("alarm")).cancel(broadcast);
        }
    }
    
    /**
     * Emptying the stored date makes the next setTriggerClusterAlarm see a differing date, so it
     * schedules again even for the same day.
     */
    public static synchronized void clearClusterAlarmAndCache(final Context context) {
        if (context == null) {
            return;
        }
        clearClusterAlarm(context);
        setClusterAlarmDate(context, "");
        LogUtil2.debug("Cluster.ClusterAlarmManager", "clearClusterAlarm spNextAlarmDate = " + getClusterAlarmDate(context));
    }
    
    /**
     * Gives 0 for an empty source, an empty pattern or a parse failure; parsing uses the default
     * locale and the default time zone.
     */
    private static long date2Mills(final String source, final String pattern) {
        if (!TextUtils.isEmpty(source)) {
            if (TextUtils.isEmpty(pattern)) {
                return 0L;
            }
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            Date parse = null;
            try {
                parse = simpleDateFormat.parse(source);
            }
            catch (ParseException ex) {
                LogUtil2.error("err", LogHelper.builderOf("catch exception = ").append(ex.getMessage()).toString());
            }
            if (parse != null) {
                return parse.getTime();
            }
        }
        return 0L;
    }
    
    public static synchronized Intent getAlarmIntent() {
        // Built on the application context rather than the caller's; intent equality on component,
        // action and package is what lets set and clear address the same pending intent.
        final Intent intent = new Intent(CloudApplication.appContext, ClusterAlarmReceiver.class);
        intent.setAction("oppo.intent.action.CLUSTER_REMIND_RECEIVER_TRIGGER");
        intent.setPackage("com.coloros.cloud");
        return intent;
    }
    
    /**
     * Returns an empty string when the context or preferences are null or nothing is stored.
     */
    private static synchronized String getClusterAlarmDate(@NonNull final Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences defaultPreferences = CloudUtils.getDefaultPreferences(context);
        if (defaultPreferences != null) {
            return defaultPreferences.getString("KEY_ALARM_TRIGGER_CLUSTER_DATE", "");
        }
        return "";
    }
    
    private static String mills2Date(final long millis) {
        // A non-positive time maps to an empty date, which setTriggerClusterAlarm treats as
        // nothing to schedule.
        if (millis <= 0L) {
            return "";
        }
        return DateFormat.format("yyyy-MM-dd", millis).toString();
    }
    
    /**
     * The result is in [0, range) because nextDouble is below 1; a range of 0 gives 0.
     */
    private static long random(final long range) {
        return (long)(new Random().nextDouble() * range);
    }
    
    /**
     * commit writes synchronously but its result is not checked; true only means the preferences
     * object existed.
     */
    public static synchronized boolean setClusterAlarmDate(@NonNull final Context context, final String date) {
        if (context == null) {
            return false;
        }
        LogUtil2.debug("Cluster.ClusterAlarmManager", "setClusterAlarmDate nextDate = " + date);
        final SharedPreferences defaultPreferences = CloudUtils.getDefaultPreferences(context);
        if (defaultPreferences != null) {
            final SharedPreferences.Editor edit = defaultPreferences.edit();
            edit.putString("KEY_ALARM_TRIGGER_CLUSTER_DATE", date);
            edit.commit();
            return true;
        }
        return false;
    }
    
    /**
     * The date comparison dedupes calls. With a 1-day interval, every call made on day D computes
     * D+1; after the first call stores D+1, later calls return early and the alarm keeps its
     * original random time.
     */
    public static synchronized void setTriggerClusterAlarm(@NonNull final Context context) {
        if (context == null) {
            return;
        }
        final String nextAlarmDate = mills2Date(System.currentTimeMillis() + calculateNextAlarmDateInMills(context));
        final String clusterAlarmDate = getClusterAlarmDate(context);
        LogUtil2.debug("Cluster.ClusterAlarmManager", "setClusterAlarm nextAlarmDate = " + nextAlarmDate + ", spNextAlarmDate = " + clusterAlarmDate);
        if (!TextUtils.isEmpty(nextAlarmDate) && !nextAlarmDate.equals(clusterAlarmDate)) {
            // FLAG_UPDATE_CURRENT reuses the matching pending intent; cancelling it before set
            // replaces any earlier alarm.
            final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, getAlarmIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
            final long nextAlarmTime = calculateNextAlarmTime(nextAlarmDate);
            final AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
            alarmManager.cancel(broadcast);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, broadcast);
            // The date is stored only after the alarm is set, so a failure before this point
            // leaves the old date in place.
            setClusterAlarmDate(context, nextAlarmDate);
        }
    }
}
