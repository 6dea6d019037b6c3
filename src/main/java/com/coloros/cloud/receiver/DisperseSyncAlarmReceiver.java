/*
 * Receives the six sync alarms, with action suffixes a to f, and passes each to
 * DisperseSyncManager's every-day alarm handler.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.DisperseSyncManager;
import com.coloros.cloud.util.LogUtil2;

public class DisperseSyncAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "DisperseSyncAlarmReceiver";

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        LogUtil2.info(TAG, "onReceive");
        // A null context or intent is ignored without reading the action.
        if (ctx == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        // All six actions are handled the same way. The first argument is fixed at 1, and the
        // action string passed on is the only thing that differs between them.
        if ("com.coloros.cloud.action.sync_receiver_alarm_a".equals(action)
                || "com.coloros.cloud.action.sync_receiver_alarm_b".equals(action)
                || "com.coloros.cloud.action.sync_receiver_alarm_c".equals(action)
                || "com.coloros.cloud.action.sync_receiver_alarm_d".equals(action)
                || "com.coloros.cloud.action.sync_receiver_alarm_e".equals(action)
                || "com.coloros.cloud.action.sync_receiver_alarm_f".equals(action)) {
            DisperseSyncManager.getInstance().handleSyncEveryDayAlarm(1, action);
        }
    }
}
