/*
 * Reports each module's sync switch state and schedules a wake-up alarm for a repeating service
 * task. getInstance returns the one manager that RepeatTimeTaskProvider creates lazily.
 * uploadSwitchState runs the report through RecordSwitchTask. scheduleNextRun picks a random time
 * intervalDays ahead, stores it in prefs, replaces any pending alarm using the PendingIntent from
 * createPendingIntent, and then reports as well.
 */
package com.coloros.cloud;


import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.multiaccount.LazyValue;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.ThreadUtils;

public class RepeatTimeTaskManager
{

    private static LazyValue sInstance;
    private final Context context;
    private boolean scheduled;
    /**
     * Number of days after today on which the next run falls; it starts at 1, meaning somewhere
     * within tomorrow.
     */
    private int intervalDays;

    RepeatTimeTaskManager(Context context, RepeatTimeTaskProvider provider)
    {
        scheduled = false;
        intervalDays = 1;
        this.context = context;
        CloudDeviceInfo.getEncryptedImei(this.context);
        CloudUtils3.getAppVersionName(this.context);
    }

    /**
     * Login state is read once and sent with every module's report. Note counts as on when its
     * big-file auto-sync state is 1 or 2, so 0 or any other value reports off. Sms follows the
     * timing-backup setting rather than a per-agent flag.
     */
    final void recordSwitchState()
    {
        boolean isLogin = AccountUtils.isLogin(context);
        LogUtil2.warning("RepeatTimeTaskManager", "recordSwitchState");
        CloudUtils.reportSyncSwitchStatus(context, "album", RuntimeEnvironment.isGallerySyncOpen(), isLogin);
        int curState = CloudUtils.getBigFileAutoSyncState(context, "note");
        boolean isNoteSwitchOn = false;
        if (curState == 1 || curState == 2)
            isNoteSwitchOn = true;
        CloudUtils.reportSyncSwitchStatus(context, "note", isNoteSwitchOn, isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "record", PrefUtils.isAgentAutoSyncEnabled(context, "record"), isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "contact", PrefUtils.isAgentAutoSyncEnabled(context, "contact"), isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "calendar", PrefUtils.isAgentAutoSyncEnabled(context, "calendar"), isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "bookmark", PrefUtils.isAgentAutoSyncEnabled(context, "bookmark"), isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "wifi", PrefUtils.isAgentAutoSyncEnabled(context, "wifi"), isLogin);
        CloudUtils.reportSyncSwitchStatus(context, "sms", PrefUtils.isTimingBackupEnabled(context), isLogin);
    }

    public void scheduleNextRun()
    {
        if(scheduled)
            return;
        java.util.Date date;
        long now;
        long timeInMs;
        // Worked example at 14:30:15 local time with intervalDays 1: subtracting 14 hours and 30
        // minutes gives 00:00:15 today, and adding 24 hours gives 00:00:15 tomorrow. The random
        // part of up to 86,400,000 ms then spreads the alarm across tomorrow. Seconds and
        // milliseconds are not subtracted.
        now = System.currentTimeMillis();
        date = new java.util.Date(now);
        // Start of the current day, moved by the interval plus a random offset within one day
        timeInMs = (((now - (long)date.getHours() * 3600000L) - (long)date.getMinutes() * 60000L) + (long)(24 * intervalDays) * 3600000L) + (long)(Math.random() * 8.64E+007D);
        // The chosen time is saved as a decimal string of epoch milliseconds.
        PrefUtils.setRandomAlarmDate(CloudApplication.appContext, String.valueOf(timeInMs));
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context);
        // Cancelling the matching PendingIntent first leaves only the newly set wake-up alarm
        // pending.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);
        LogUtil2.error("StorageStatisticManager", (new StringBuilder()).append("excuteTime    ").append(DateFormat.format("yyyy-MM-dd hh:mm:ss", timeInMs).toString()).toString());
        recordSwitchState();
        LogUtil2.setLogToFile(false);
    }

    public void uploadSwitchState()
    {
        LogUtil2.warning("RepeatTimeTaskManager", "uploadSwitchState");
        ThreadUtils.runInBackground(new RecordSwitchTask(this));
    }

    public static RepeatTimeTaskManager getInstance()
    {
        return (RepeatTimeTaskManager)sInstance.get();
    }

    public synchronized PendingIntent createPendingIntent(Context context)
    {
        android.content.Intent intent = new Intent("com.heytap.intent.action.cloud.repeat_task");
        intent.setPackage(CloudApplication.appContext.getPackageName());
        // The same action, package and request code give a matching PendingIntent on every call.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static 
    {
        sInstance = new RepeatTimeTaskProvider();
    }
}
