/*
 * Schedules and handles daily dispersed sync wake-ups. Each scheduling call adds five minutes to
 * the given time and sets a batch of six one-shot wake-up alarms: three service intents five
 * minutes apart, plus three broadcasts to DisperseSyncAlarmReceiver, each one minute after its
 * service counterpart. Today and tomorrow batches use separate action names, so setting one leaves
 * the other in place. When an alarm fires, handleSyncEveryDayAlarm cancels the batch matched from
 * its action, re-arms the regular auto-sync alarm, reports the wake-up and uploads switch state.
 */
package com.coloros.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.coloros.cloud.receiver.DisperseSyncAlarmReceiver;
import com.coloros.cloud.switchstate.SwitchStateAlarmManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

public class DisperseSyncManager {
    /**
     * Five minutes in milliseconds, used both as the offset added to the requested time and as the
     * gap between the three alarms of each kind.
     */
    private static final int RANDOM_INTERVAL = 300000;
    private static volatile DisperseSyncManager sInstance;

    private DisperseSyncManager() {
    }

    /**
     * Lazy singleton; the method-level synchronized already serialises callers, so only one
     * instance is created.
     */
    public static synchronized DisperseSyncManager getInstance() {
        if (sInstance == null) {
            synchronized (SwitchStateAlarmManager.class) {
                if (sInstance == null) {
                    sInstance = new DisperseSyncManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sets tomorrow's batch (awake_sync, awake_sync_b, awake_sync_c and receiver alarms a/b/c).
     * For example, a time of T gives service alarms at T+5, T+10 and T+15 minutes.
     */
    public void scheduleTomorrowAlarm(long time) {
        long timeMills = time + RANDOM_INTERVAL;
        LogUtil2.i("DisperseSyncManager", "tomorrow alarm time:    "
                + DateFormat.format("yyyy-MM-dd HH:mm:ss", timeMills).toString());
        setAlarms(timeMills, false);
        CloudUtils.reportSetAlarm(String.valueOf(time));
    }

    /**
     * Works like scheduleTomorrowAlarm but sets the d/e/f batch, leaving tomorrow's batch in
     * place.
     */
    public void scheduleTodayAlarm(long time) {
        long timeMills = time + RANDOM_INTERVAL;
        LogUtil2.i("DisperseSyncManager", "today alarm time:    "
                + DateFormat.format("yyyy-MM-dd HH:mm:ss", timeMills).toString());
        setAlarms(timeMills, true);
        CloudUtils.reportSetAlarm(String.valueOf(timeMills));
    }

    public void refreshSync(){
        SyncAlarmManager.setAutoSyncAlarm(AppComponentImpl.getInstance().getContext());
    }

    /**
     * Explicit broadcast to DisperseSyncAlarmReceiver. Every call uses request code 0, so
     * PendingIntents differ only by action, and the same action returns a matching PendingIntent
     * that cancel() can find.
     */
    private PendingIntent getReceiverPendingIntent(Context context, String operatetype) {
        Intent intent = new Intent(context, DisperseSyncAlarmReceiver.class);
        intent.setAction(operatetype);
        intent.setPackage("com.coloros.cloud");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * timeMills must already include the five-minute offset. Each half is skipped without error
     * when the component context is null.
     */
    private void setAlarms(long timeMills, boolean scheduleToday) {
        LogUtil2.w("SyncAlarmManager", (scheduleToday ? "today" : "tomorrow") + " alarm time: "
                + DateFormat.format("yyyy-MM-dd HH:mm:ss", timeMills).toString());

        Context serviceContext = AppComponentImpl.getInstance().getContext();
        if (serviceContext != null) {
            String serviceTypeA = "com.coloros.intent.action.awake_sync";
            String serviceTypeB = "com.coloros.intent.action.awake_sync_b";
            String serviceTypeC = "com.coloros.intent.action.awake_sync_c";
            if (scheduleToday) {
                serviceTypeA = "com.coloros.intent.action.awake_sync_d";
                serviceTypeB = "com.coloros.intent.action.awake_sync_e";
                serviceTypeC = "com.coloros.intent.action.awake_sync_f";
            }

            AlarmManager alarmManager = (AlarmManager) serviceContext.getSystemService(Context.ALARM_SERVICE);

            PendingIntent serviceIntentA = DisperseSyncManager.getServicePendingIntent(serviceContext, serviceTypeA);
            PendingIntent serviceIntentB = DisperseSyncManager.getServicePendingIntent(serviceContext, serviceTypeB);
            PendingIntent serviceIntentC = DisperseSyncManager.getServicePendingIntent(serviceContext, serviceTypeC);

            // Cancelling first drops any earlier times for these three actions before the new ones
            // are set.
            alarmManager.cancel(serviceIntentA);
            alarmManager.cancel(serviceIntentB);
            alarmManager.cancel(serviceIntentC);

            // With timeMills = T+5 min, RTC_WAKEUP alarms wake the device at T+5, T+10 and T+15
            // minutes.
            long dispersedDelay = timeMills;

            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, serviceIntentA);
            dispersedDelay += RANDOM_INTERVAL;
            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, serviceIntentB);
            dispersedDelay += RANDOM_INTERVAL;
            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, serviceIntentC);
        }

        // Receiver alarms run one minute after their service counterparts, at T+6, T+11 and T+16
        // minutes in the example above.
        timeMills += 60000;

        Context receiverContext = AppComponentImpl.getInstance().getContext();
        if (receiverContext != null) {
            String receiverTypeA = "com.coloros.cloud.action.sync_receiver_alarm_a";
            String receiverTypeB = "com.coloros.cloud.action.sync_receiver_alarm_b";
            String receiverTypeC = "com.coloros.cloud.action.sync_receiver_alarm_c";
            if (scheduleToday) {
                receiverTypeA = "com.coloros.cloud.action.sync_receiver_alarm_d";
                receiverTypeB = "com.coloros.cloud.action.sync_receiver_alarm_e";
                receiverTypeC = "com.coloros.cloud.action.sync_receiver_alarm_f";
            }

            AlarmManager alarmManager = (AlarmManager) receiverContext.getSystemService(Context.ALARM_SERVICE);

            PendingIntent receiverIntentA = getReceiverPendingIntent(receiverContext, receiverTypeA);
            PendingIntent receiverIntentB = getReceiverPendingIntent(receiverContext, receiverTypeB);
            PendingIntent receiverIntentC = getReceiverPendingIntent(receiverContext, receiverTypeC);

            alarmManager.cancel(receiverIntentA);
            alarmManager.cancel(receiverIntentB);
            alarmManager.cancel(receiverIntentC);

            long dispersedDelay = timeMills;

            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, receiverIntentA);
            dispersedDelay += RANDOM_INTERVAL;
            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, receiverIntentB);
            dispersedDelay += RANDOM_INTERVAL;
            alarmManager.set(AlarmManager.RTC_WAKEUP, dispersedDelay, receiverIntentC);
        }
    }


    /**
     * Service PendingIntent keyed only by action, with request code 0 and restricted to this
     * package, so the same action maps to the same alarm slot that setAlarms and
     * handleSyncEveryDayAlarm cancel.
     */
    public static PendingIntent getServicePendingIntent(Context context, String type) {
        Intent mIntent = new Intent(type);
        mIntent.setPackage("com.coloros.cloud");
        return PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Runs when a dispersed alarm fires. triggerResource is only reported as a string; action
     * decides which batch to cancel and which wake source to report.
     */
    public void handleSyncEveryDayAlarm(int triggerResource, String action) {
        long now = System.currentTimeMillis();
        LogUtil2.w("SyncAlarmManager", "action==" + action + "  handleSyncEveryDayAlarm: "
                + DateFormat.format("yyyy-MM-dd HH:mm:ss", now).toString());

        Context kGalleryContext = AppComponentImpl.getInstance().getContext();
        if (kGalleryContext != null) {
            // The default of 1 covers receiver a/b/c and any unrecognised action; 0 is tomorrow's
            // service actions, 2 today's service actions and 3 today's receiver actions.
            int alarmType = 1;
            //确定闹钟属类
            if ("com.coloros.intent.action.awake_sync_d".equals(action)
                    || "com.coloros.intent.action.awake_sync_e".equals(action)
                    || "com.coloros.intent.action.awake_sync_f".equals(action)) {
                alarmType = 2;
            } else if ("com.coloros.intent.action.awake_sync".equals(action)
                    || "com.coloros.intent.action.awake_sync_c".equals(action)
                    || "com.coloros.intent.action.awake_sync_b".equals(action)) {
                alarmType = 0;
            } else if ("com.coloros.cloud.action.sync_receiver_alarm_d".equals(action)
                    || "com.coloros.cloud.action.sync_receiver_alarm_e".equals(action)
                    || "com.coloros.cloud.action.sync_receiver_alarm_f".equals(action)) {
                alarmType = 3;
            }
            //确定要取消的闹钟
            Context context = AppComponentImpl.getInstance().getContext();
            PendingIntent canceA, canceB, canceC, cancingA, cancingB, cancingC;
            // Types 0 and 1 cancel the whole tomorrow batch, service and receiver alike; types 2
            // and 3 cancel the whole today batch. For example, sync_receiver_alarm_e gives type 3,
            // which cancels awake_sync_d/e/f and sync_receiver_alarm_d/e/f.
            if (alarmType == 0 || alarmType == 1) {
                canceA = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync");
                canceB = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync_b");
                canceC = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync_c");
                cancingA = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_a");
                cancingB = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_b");
                cancingC = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_c");
            } else {
                canceA = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync_d");
                canceB = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync_e");
                canceC = getServicePendingIntent(context, "com.coloros.intent.action.awake_sync_f");
                cancingA = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_d");
                cancingB = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_e");
                cancingC = getReceiverPendingIntent(context, "com.coloros.cloud.action.sync_receiver_alarm_f");
            }


            //取消相关闹钟
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(canceA);
            alarmManager.cancel(canceB);
            alarmManager.cancel(canceC);
            alarmManager.cancel(cancingA);
            alarmManager.cancel(cancingB);
            alarmManager.cancel(cancingC);
            // Once the batch is cancelled, the regular auto-sync alarm is set again.
            SyncAlarmManager.setAutoSyncAlarm(kGalleryContext);


            //上报唤醒闹钟
            boolean isScreenOn = CloudUtils2.isScreenOn(kGalleryContext);
            boolean isBatterySaveOff = com.android.ex.chips.util.CloudUtils.canSyncOnSmartSwitch();
            // Screen state is reported as 2 for on and 1 for off; smart-switch sync is reported as
            // 1 when allowed, otherwise 0.
            CloudUtils.reportAlarmScreenOn(isScreenOn ? "2" : "1");
            CloudUtils.reportAlarmBatterySave(isBatterySaveOff ? "1" : "0");
            String nextSyncTime = PrefUtils.getSyncAlarmTime(kGalleryContext);
            String wakeFrom = "";
            // Only a/b/c actions map to a wake source; today's d/e/f actions leave wakeFrom empty.
            if ("com.coloros.intent.action.awake_sync".equals(action) || "com.coloros.cloud.action.sync_receiver_alarm_a".equals(action)) {
                wakeFrom = "alarm_a";
            } else if ("com.coloros.intent.action.awake_sync_b".equals(action) || "com.coloros.cloud.action.sync_receiver_alarm_b".equals(action)) {
                wakeFrom = "alarm_b";
            } else if ("com.coloros.intent.action.awake_sync_c".equals(action) || "com.coloros.cloud.action.sync_receiver_alarm_c".equals(action)) {
                wakeFrom = "alarm_c";
            }
            CloudUtils.wakeAlarm(String.valueOf(triggerResource), wakeFrom, nextSyncTime);
        }
        // Outside the context check, so switch state is uploaded on every call, even when the
        // context is null.
        RepeatTimeTaskManager.getInstance().uploadSwitchState();
    }


}
