/*
 * Handles the switch-state download alarm: reports the download switch state, schedules the next
 * alarm, then uploads the switch state.
 */
package com.coloros.cloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.RepeatTimeTaskManager;
import com.coloros.cloud.switchstate.SwitchStateAlarmManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;

public class SwitchStateDownloadAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "SwitchStateDownloadAlarmReceiver";
    @Override
    public void onReceive(final Context ctx, Intent intent) {
        LogUtil2.info(TAG, "onReceive");
        if (ctx == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        if ("com.coloros.cloud.action.download_alarm".equals(action)) {
            LogUtil2.warning(TAG, "startDailyQuest");
            CloudUtils.reportDownloadSwitchState(ctx);
            // The next alarm is scheduled from inside this handler, so the chain continues only
            // while this action keeps arriving.
            SwitchStateAlarmManager.getInstance().scheduleNextDownload();
            RepeatTimeTaskManager.getInstance().uploadSwitchState();
        }
    }
}
