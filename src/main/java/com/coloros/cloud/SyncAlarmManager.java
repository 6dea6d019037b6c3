/*
 * Schedules the daily automatic sync alarm and spreads its firing time randomly across a day.
 * setAutoSyncAlarm and setManualSyncAlarm turn a day offset into a local yyyy-MM-dd date and pass
 * it to setSyncAlarm, which holds a wake lock and hands the date to a background task.
 * calculateAndSetSyncAlarm picks a random time on that date, saves the date and time in
 * preferences, schedules it, and may also sync today. handleSyncAlarmAtTime applies one time to
 * each enabled soft-delete module and to timing backup, and records the time per module so that a
 * repeated time is ignored. clearSyncAlarm cancels the alarm and the job and resets those records.
 */
package com.coloros.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.agent.gallery.AlbumSyncDataChangedReceiver;
import com.coloros.cloud.agent.gallery.slimming.SlimmingUtils;
import com.coloros.cloud.file.CloudSyncFilesManager;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.policy.CloudAutoSyncJobService;
import com.coloros.cloud.policy.SyncConfigManager;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.utils.NetworkPolicyUtils;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 闹钟调度管理类
 *
 */

public class SyncAlarmManager {
    private static final String TAG = "SyncAlarmManager";

    static final Object LOCK = new Object();

    /**
     * Holds a wake lock for a minute and sets the alarm for the given date on a background thread.
     */
    public static synchronized void setSyncAlarm(final Context context, final String aDate) {
        LogUtil2.warning(TAG, "setSyncAlarmNew.");
        if (context == null) {
            return;
        }

        try {
            CloudUtils2.acquireWakeLock(TAG, 60 * 1000);
        } catch (Exception e) {
            LogUtil2.error(TAG, "setSyncAlarmNew lockTime error " + e);
        }

        ThreadUtils.runInBackground(new DeferredCleanupTask(context, aDate));
    }

    /**
     * Builds the awake_sync service PendingIntent; clearSyncAlarm passes it to
     * AlarmManager.cancel, which removes any alarm whose PendingIntent has the same action,
     * package and request code 0.
     */
    public static synchronized PendingIntent getAwakePendingIntent(Context context) {
        final Intent ai = new Intent("com.coloros.intent.action.awake_sync");
        ai.setPackage("com.coloros.cloud");
        return PendingIntent.getService(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Scales nextDouble, which lies in [0, 1), so the result runs from 0 up to but not including
     * maxDelay.
     */
    private static long randomDelay(long maxDelay) {
        return (long) (new Random().nextDouble() * maxDelay);
    }

    public static synchronized void setAutoSyncAlarm(@NonNull Context context) {
        if (context == null) {
            return;
        }

        // 86400000 ms is one day, so this is the local date one day from now.
        String aDate = formatDate(System.currentTimeMillis() + 86400000L);
        LogUtil2.info(TAG, "setAutoSyncAlarm.");
        setSyncAlarm(context, aDate);
    }

    public static synchronized void setManualSyncAlarm(@NonNull Context context) {
        if (context == null) {
            return;
        }

        long cur = System.currentTimeMillis();
        // The repeat rule counts days: a rule of 3 gives the date three days from now.
        String aDate = formatDate(cur + SyncFilesLimitHelper.getLimitValues().getAutoCloudBackupRepeatRule() * 86400000L);
        LogUtil2.info(TAG, "setManualSyncAlarm. =" + aDate);
        setSyncAlarm(context, aDate);
    }

    static void setModuleAlarmRequest(Context context) {
        // Replays the saved next-alarm time, which calculateAndSetSyncAlarm stores as a decimal
        // millisecond string; handleSyncAlarmAtTime skips modules already recorded with that time.
        String alarmTime = PrefUtils.getSyncAlarmTime(context);
        if (!TextUtils.isEmpty(alarmTime)) {
            long time = Long.parseLong(alarmTime);
            LogUtil2.warning(TAG, "setModuleAlarmRequest = " + CloudUtils.formatDateTimeFromMillis(time));
            handleSyncAlarmAtTime(time);
        }
    }

    static void calculateAndSetSyncAlarm(Context context, String aDate) {
        String spAlarmDate = PrefUtils.getSyncAlarmDate(context);
        LogUtil2.warning(TAG, "setSyncAlarm nextAlarmDate = " + aDate + ", spNextAlarmDate = " + spAlarmDate);
        // Nothing happens for an empty date or for the date already saved, so repeated calls for
        // the same day keep the first random time.
        if (!TextUtils.isEmpty(aDate) && !aDate.equals(spAlarmDate)) {
            String lastAlarmTime = PrefUtils.getSyncAlarmTime(context);
            // With no earlier alarm the base is 0, so for any parsed date earliestTime falls below
            // dateMillis and the else branch runs.
            String baseTime = TextUtils.isEmpty(lastAlarmTime) ? String.valueOf(0) : lastAlarmTime;
            // Midnight at the start of aDate in the default time zone; stays 0 if parsing fails.
            long dateMillis = 0L;
            if (!TextUtils.isEmpty(aDate) && !TextUtils.isEmpty("yyyy-MM-dd")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = null;
                try {
                    date = format.parse(aDate);
                } catch (ParseException e) {
                    LogUtil2.error(TAG, "date2Mills catch exception = " + e.getMessage());
                }
                if (date != null) {
                    dateMillis = date.getTime();
                }
            }

            // the next alarm is at least twelve hours after the last one
            long earliestTime = Long.parseLong(baseTime) + 43200000L;
            long nextTime;
            long randomTime;
            // The twelve-hour gap reaches into the day, so the window starts at earliestTime but
            // still ends 20 minutes (1200000 ms) before the next midnight. Example: a last alarm
            // two hours before the day starts gives earliestTime at 10:00 and a delay under 13 h
            // 40 min, so nextTime lands between 10:00 and 23:40.
            if (earliestTime > dateMillis) {
                randomTime = randomDelay(86400000L - earliestTime + dateMillis - 1200000L);
                nextTime = earliestTime + randomTime;
            } else {
                // 85200000 is one day less 20 minutes, so nextTime falls between 00:00 and 23:40
                // of aDate.
                randomTime = randomDelay(85200000L);
                nextTime = dateMillis + randomTime;
            }
            LogUtil2.debug(TAG, "calculateNextAlarmTime nextTime = " + nextTime + ", randomTime = " + randomTime);
            LogUtil2.debug(TAG, "calculateNextAlarmTime nextDate = " + CloudUtils.formatDateTime(nextTime));
            // Saving before scheduling makes later calls treat this day as handled and lets
            // setModuleAlarmRequest replay the time.
            PrefUtils.setSyncAlarmDate(context, aDate);
            PrefUtils.setSyncAlarmTime(context, String.valueOf(nextTime));
            LogUtil2.info(TAG, "sync tomorrow syncTime = " + CloudUtils.formatDateTimeFromMillis(nextTime));
            DisperseSyncManager.getInstance().scheduleTomorrowAlarm(nextTime);

            String today = formatDate(System.currentTimeMillis());
            // Runs only when no alarm date was saved before this call, such as on the first call
            // or the first after clearSyncAlarm empties it.
            if (TextUtils.isEmpty(spAlarmDate) && !today.equals(spAlarmDate)) {
                long current = System.currentTimeMillis();
                Date currentDate = new Date(current);
                // Time left until local midnight, counted in whole minutes only: at 18:30 it is 5
                // h 30 min.
                long remainingToday = 86400000L - currentDate.getHours() * 3600000L
                        - currentDate.getMinutes() * 60000L;
                // With under 20 minutes left there is no room for a random slot, so the modules
                // are enabled and the sync job is scheduled at once.
                if (remainingToday < 1200000L) {
                    LogUtil2.warning(TAG, "sync now because today miss record. syncTime =" + CloudUtils.formatDateTime(current));
                    LogUtil2.info(TAG, "handleSyncAlarm ");
                    AppComponentImpl component = AppComponentImpl.getInstance();
                    if (component != null) {
                        Context appContext = component.getContext();
                        if (appContext != null) {
                            for (String module : SyncConfigManager.getSoftDeleteModules()) {
                                boolean isEnabled = PrefUtils.isAgentAutoSyncEnabled(appContext, module);
                                if (isEnabled) {
                                    // The album module also clears its auth error count, announces
                                    // changed album data and schedules slimming before its sync is
                                    // enabled.
                                    if ("album".equals(module)) {
                                        CloudSyncFilesManager fileSyncManager = component.getFileSyncManager();
                                        if (fileSyncManager != null) {
                                            fileSyncManager.resetAuthErrorCount();
                                        }
                                        AlbumSyncDataChangedReceiver.sendAlbumDataChangedBroadcast(appContext);
                                        SlimmingUtils.scheduleStartSlimming(appContext);
                                    }
                                    com.coloros.cloud.util.CloudUtils.reportSwitchChange(appContext, module,
                                            "SyncAlarmManager_handleSyncAlarm", isEnabled);
                                    component.getSyncManager().setAutoSyncEnabled(module, isEnabled, false);
                                    LogUtil2.warning(TAG,
                                            "setAgentAutoSyncEnabled module = " + module + " enable = " + isEnabled);
                                    com.coloros.cloud.util.CloudUtils.reportSyncTrigger(module, "alarm_trigger");
                                }
                            }
                            if (PrefUtils.isTimingBackupEnabled(appContext)) {
                                com.coloros.cloud.util.CloudUtils.reportSwitchChange(appContext, "timing_backup_enabled",
                                        "SyncAlarmManager_handleSyncAlarm", true);
                                component.getSyncManager().setTimingBackupEnabled(true, false);
                                CloudUtils.reportEvent("auto_backup_data_numbers");
                                for (String module : SyncConfigManager.getSyncModules()) {
                                    if (AppComponentImpl.getInstance().getAgentManager().getAgent(module) != null) {
                                        com.coloros.cloud.util.CloudUtils.reportSyncTrigger(module, "alarm_trigger");
                                    }
                                }
                            }
                            // The job is skipped only when CloudUtils.getNetworkType returns 2 and mobile data is
                            // restricted.
                            if (CloudUtils.getNetworkType(appContext) != 2 || !NetworkPolicyUtils.isMobileDataRestricted()) {
                                CloudAutoSyncJobService.scheduleRandomSync(appContext);
                            }
                        }
                    }
                } else {
                    // Random time in the rest of today, ending 20 minutes before midnight: at
                    // 18:00 remaining is 6 h, so syncTime falls within the next 5 h 40 min.
                    long syncTime = current + (long) (Math.random() * (remainingToday - 1200000L));
                    LogUtil2.warning(TAG, "sync today because today miss record.  syncTime = " + CloudUtils.formatDateTime(syncTime));
                    handleSyncAlarmAtTime(syncTime);
                    DisperseSyncManager.getInstance().scheduleTodayAlarm(syncTime);
                }
            }
        }
    }

    public static synchronized void clearSyncAlarm(Context context) {
        if (context == null) {
            return;
        }

        LogUtil2.warning(TAG, "clearSyncAlarm");

        final PendingIntent pi = getAwakePendingIntent(context);
        if (pi != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        }

        // Emptying the date and time makes the next calculateAndSetSyncAlarm pick a new time and
        // run its catch-up for today; zeroing the module records lets handleSyncAlarmAtTime apply
        // any time again.
        PrefUtils.setSyncAlarmDate(context, "");
        PrefUtils.setSyncAlarmTime(context, "");
        PrefUtils.setSyncAlarmTimeFor(CloudApplication.appContext,
                "backup_module", 0);

        String[] modules = SyncConfigManager.getSoftDeleteModules();
        for (String module : modules) {
            PrefUtils.setSyncAlarmTimeFor(context, module, 0);
        }
        CloudAutoSyncJobService.cancelSync(context);
    }

    private static String formatDate(long timestamp) {
        // A non-positive timestamp gives an empty string, which calculateAndSetSyncAlarm treats as
        // no date.
        if (timestamp <= 0) {
            return "";
        }

        return DateFormat.format("yyyy-MM-dd", timestamp).toString();
    }

    /**
     * Applies one alarm time to every soft-delete module with auto sync on, then to timing backup,
     * and records the time for each in preferences.
     */
    public static void handleSyncAlarmAtTime(final long time) {
        LogUtil2.info(TAG, "handleSyncAlarmAtTime time === " +
                CloudUtils.formatDateTime(time));
        AppComponentImpl component = AppComponentImpl.getInstance();
        if (component == null) {
            return;
        }
        Context context = component.getContext();
        if (context == null) {
            return;
        }
        String[] modules = SyncConfigManager.getSoftDeleteModules();
        for (String module : modules) {
            boolean isEnabled = PrefUtils.isAgentAutoSyncEnabled(context, module);
            if (isEnabled) {
                long syncAlarmTimeRecord = PrefUtils.getSyncAlarmTimeFor(context, module);
                LogUtil2.warning(TAG, "module record time = " +
                        CloudUtils.formatDateTime(syncAlarmTimeRecord) +
                        " module = " +
                        module +
                        " time = " +
                        CloudUtils.formatDateTime(time));
                // A module already recorded with this exact time is skipped, so repeated calls
                // with the same time do nothing; 0 means no record.
                if (syncAlarmTimeRecord > 0 && syncAlarmTimeRecord == time) {
                    continue;
                }

                boolean isFirst = "album".equals(module);
                if (isFirst) {
                    CloudSyncFilesManager fileSyncManager = component.getFileSyncManager();
                    if (fileSyncManager != null) {
                        fileSyncManager.resetAuthErrorCount();
                    }
                }
                LogUtil2.info(TAG, "module record time =---- " + syncAlarmTimeRecord +
                        " module = " +
                        module +
                        " time = " +
                        time);
                component.getSyncManager().setSyncEnabledAtTime(module, isEnabled, time);
                // The record is written after the sync manager call, so if that call throws, the
                // module stays unrecorded and a later call tries again.
                PrefUtils.setSyncAlarmTimeFor(context, module, time);
            } else {
                LogUtil2.warning(TAG, "module record time clear ");
                // A disabled module's record goes back to 0, so once it is enabled again the next
                // time gets past the check above.
                PrefUtils.setSyncAlarmTimeFor(context, module, 0);
            }
        }

        boolean isEnabled = PrefUtils.isTimingBackupEnabled(context);
        if (isEnabled) {
            long syncAlarmTimeRecord = PrefUtils.getSyncAlarmTimeFor(context, "backup_module");
            LogUtil2.warning(TAG, "module record time = " +
                    syncAlarmTimeRecord +
                    " module = " +
                    "backup_module" +
                    " time = " +
                    time);
            // A match returns from the method here, which skips nothing because timing backup is
            // the last step.
            if (syncAlarmTimeRecord > 0 && syncAlarmTimeRecord == time) {
                return;
            }

            component.getSyncManager().setTimingBackupEnabledAtTime(true, time, false);
            PrefUtils.setSyncAlarmTimeFor(context, "backup_module", time);
        } else {
            LogUtil2.warning(TAG, "module record time clear ");
            PrefUtils.setSyncAlarmTimeFor(context, "backup_module", 0);
        }
    }

    /**
     * Sets an exact wake-up alarm that starts the service with the retry action and the module as
     * an extra. Extras are not part of PendingIntent matching and request code 0 is reused, so
     * each call replaces the earlier retry alarm and its module, and only one retry is pending at
     * a time.
     */
    public static void startRetryDelayAlarm(Context context, long time, String alarmModule) {
        final Intent ai = new Intent("com.coloros.intent.action.alarm_sync_retry");
        ai.putExtra("module", alarmModule);
        ai.setPackage("com.coloros.cloud");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, ai, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null == alarmManager) {
            LogUtil2.error(TAG, "startRetryDelayAlarm, AlarmManager is null.");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 this variant also fires while the device is idle in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
