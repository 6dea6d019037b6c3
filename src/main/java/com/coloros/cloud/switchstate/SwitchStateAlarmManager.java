/*
 * Keeps one alarm that fires SwitchStateDownloadAlarmReceiver at a random moment on the following
 * day. scheduleNextDownload picks that moment, saves it in preferences as a string, arms the alarm
 * and starts the daily sync. rescheduleAlarm re-arms the saved moment, or picks a new one when the
 * saved value is missing, unreadable or already past. Every alarm uses an equal PendingIntent, so
 * arming one replaces the one before.
 */
package com.coloros.cloud.switchstate;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.receiver.SwitchStateDownloadAlarmReceiver;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import java.util.Date;

/**
 * SwitchStateDownloadAlarmManager
 */
public class SwitchStateAlarmManager {
    private static SwitchStateAlarmManager instance;
    private Context context;
    /**
     * Last saved time string seen by rescheduleAlarm. scheduleNextDownload does not set it, so the
     * first rescheduleAlarm after a new schedule arms that time once more.
     */
    private String lastAlarmTime;

    private SwitchStateAlarmManager() {
        context = AppComponentImpl.getInstance().getContext();
    }

    public static synchronized SwitchStateAlarmManager getInstance() {
        if (instance == null) {
            synchronized (SwitchStateAlarmManager.class) {
                if (instance == null) {
                    instance = new SwitchStateAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 调度下一次下载.
     * 执行时间为次日内的随机时刻
     */
    public void scheduleNextDownload() {
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        // Subtracting the hours and minutes gives today's midnight plus the current seconds: for
        // 14:30:20 local time that is 00:00:20 today. Adding one day plus a random amount under a
        // day lands between 00:00:20 tomorrow and just before 00:00:20 the day after.
        long fillHour = date.getHours() * 3600000L;
        long fillMinute = date.getMinutes() * 60000L;

        long executeTime = currentTimeMillis - fillHour - fillMinute + 86400000L
                + (long) (Math.random() * 86400000L);
        PrefUtils
                .setSwitchStateRandomAlarmDate(CloudApplication.appContext, String
                        .valueOf(executeTime));
        LogUtil2.error("SwitchStateDownloadAlarmManager", "excuteTime    " +
                DateFormat.format("yyyy-MM-dd HH:mm:ss", executeTime).toString());
        setAlarm(executeTime);
        SwitchStateManager.getInstance().startDailySync();
    }


    /**
     * 重新设置闹钟.
     */
    public void rescheduleAlarm() {
        long excuteTime;
        String randomDate = PrefUtils.getSwitchStateRandomAlarmDate(CloudApplication.appContext);
        if (TextUtils.isEmpty(randomDate)) {
            scheduleNextDownload();
            return;
        }

        // The same string as last time means the alarm is already armed for it.
        if (TextUtils.equals(randomDate, lastAlarmTime)) {
            return;
        } else {
            lastAlarmTime = randomDate;
        }
        try {
            excuteTime = Long.parseLong(randomDate);
        } catch (NumberFormatException e) {
            LogUtil2.error("SwitchStateDownloadAlarmManager",
                    "NumberFormatException error excuteTime");
            // 如果随机时间被破坏了,就直接取消闹钟,从新设备闹钟.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getPendingIntent(context));
            scheduleNextDownload();
            return;
        }

        // Only a time still ahead is armed; a past time is replaced by a freshly scheduled one
        // rather than passed to AlarmManager, which would fire it at once.
        if (excuteTime > System.currentTimeMillis()) {
            setAlarm(excuteTime);
        } else {
            // 如果执行时间早于当前时间,则取消闹钟,重新调度
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getPendingIntent(context));
            scheduleNextDownload();
            return;
        }
    }

    /**
     * 设置闹钟
     *
     * @param alarmTime
     */
    private void setAlarm(long alarmTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context);
        // Cancelling first drops any alarm armed with an equal PendingIntent. RTC_WAKEUP wakes the
        // device at that wall-clock time.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }


    public synchronized PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, SwitchStateDownloadAlarmReceiver.class);
        intent.setAction("com.coloros.cloud.action.download_alarm");
        intent.setPackage("com.coloros.cloud");
        // Request code 0 and the same explicit intent give an equal PendingIntent on each call,
        // which lets cancel find alarms armed earlier; FLAG_UPDATE_CURRENT reuses the existing
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
