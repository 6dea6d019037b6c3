/*
 * Handles the cluster alarm broadcast on a background thread. It goes on only when the user is
 * logged in and gallery sync is on. A matching action makes ClusterManager start both the trigger
 * and the result-fetch broadcasts with source "alarm". It then asks ClusterManager to schedule the
 * next alarm.
 */
package com.oppo.ocloud.album.cluster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

public class ClusterAlarmReceiver extends BroadcastReceiver
{
    private static String TAG = "Cluster.ClusterAlarmReceiver";
    /**
     * Same action string that ClusterAlarmManager.getAlarmIntent puts on the alarm intent.
     */
    public static final String ACTION_CLUSTER_ALARM_REMIND_TRIGGER = "oppo.intent.action.CLUSTER_REMIND_RECEIVER_TRIGGER";
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        LogUtil2.debug(ClusterAlarmReceiver.TAG, "onReceive.");
        if (context == null) {
            return;
        }
        // The work runs off the receiver's thread; context and intent are captured by the
        // runnable.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // These early returns also skip setClusterAlarm, so no next alarm is scheduled
                // from here while logged out or with sync off.
                if (!AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
                    LogUtil2.debug(ClusterAlarmReceiver.TAG, "isLogin == false, do nothing.");
                    return;
                }
                if (!RuntimeEnvironment.isGallerySyncOpen()) {
                    LogUtil2.warning(ClusterAlarmReceiver.TAG, "isGalleryBackup == false, do nothing.");
                    return;
                }
                if (intent != null) {
                    final String action = intent.getAction();
                    // An empty action returns before rescheduling, unlike the wrong-action and
                    // null-intent cases.
                    if (TextUtils.isEmpty(action)) {
                        LogUtil2.error(ClusterAlarmReceiver.TAG, "broadcastAction is empty.");
                        return;
                    }
                    LogUtil2.debug(ClusterAlarmReceiver.TAG, "broadcastAction = " + action);
                    if ("oppo.intent.action.CLUSTER_REMIND_RECEIVER_TRIGGER".equals(action)) {
                        ClusterManager.getInstance().sendTriggerClusterBroadcastBegin("alarm");
                        ClusterManager.getInstance().sendGetClusterResultBroadcastBegin("alarm");
                    }
                    else {
                        LogUtil2.error(ClusterAlarmReceiver.TAG, "wrong broadcastAction.");
                    }
                }
                else {
                    LogUtil2.error(ClusterAlarmReceiver.TAG, "intent == null");
                }
                // Reached after a matching action, an unknown action or a null intent, which keeps
                // the alarm chain going in those cases.
                ClusterManager.getInstance().setClusterAlarm(context);
            }
        });
    }
}
