/*
 * Background task for a notice message. It asks the model for the devices tied to the snapshotted
 * param and version, and saves them with the content in preferences and in the manager. It then
 * posts a notification that opens the settings screen with the multi-account dialog flag, and
 * reports an exposure statistic.
 */
package com.coloros.cloud.multiaccount;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.multiuser.cache.MultiAccountModelCache;
import com.coloros.cloud.multiuser.protocol.DeviceListResponse.DeviceInfo;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.cover.stats.StatisticsHelper;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import java.util.ArrayList;

class NotifyDevicesTask implements Runnable {
    final MultiAccountManager manager;
    final CloudMessage.Content content;

    NotifyDevicesTask(MultiAccountManager multiAccountManager) {
        this.manager = multiAccountManager;
        // Content is read once here; later changes to the manager's field do not affect this run.
        this.content = multiAccountManager.content;
    }

    @Override
    public final void run() {
        ArrayList<DeviceInfo> devices = MultiAccountModelCache.getModel().getUserDevices(this.content.getParam(), this.content.getVersion());
        // An empty list ends the task before anything is saved or shown, keeping earlier cached
        // devices.
        if (devices.size() == 0) {
            LogUtil2.error("MultiAccountManager", "userDevices empty");
            return;
        }
        // getDevices and closeOtherDeviceAccount reload these two JSON values when the in-memory
        // state is empty.
        PrefUtils.putString(this.manager.context, "key_multi_account_devices", CloudUtils.toJson(devices));
        PrefUtils.putString(this.manager.context, "key_multi_account_params", CloudUtils.toJson(this.content));
        this.manager.setDevices(devices);
        String contentTitle = CloudApplication.appContext.getString(R.string.notification_multi_account_title);
        String contentText = CloudApplication.appContext.getString(R.string.notification_multi_account_content);
        // Title and body are joined by a newline into one big-text body under an empty big title.
        String stringBuffer = new StringBuffer(contentTitle).append("\n").append(contentText).toString();
        Intent intent = new Intent(CloudApplication.appContext, CloudSettingsActivity.class);
        intent.putExtra("is_show_multi_account_dialog", true);
        NotificationManager notificationManager = (NotificationManager) CloudApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            LogUtil2.error("NotificationHelper", "notificationManager == null");
        } else {
            // Tapping opens the settings screen and auto-cancels the notification. With request
            // code 0 and FLAG_UPDATE_CURRENT, an existing pending intent takes this intent's
            // extras. setDefaults(1) is Notification.DEFAULT_SOUND.
            Notification.Builder builder = new Notification.Builder(CloudApplication.appContext)
                    .setStyle(new Notification.BigTextStyle()
                            .setBigContentTitle("")
                            .bigText(stringBuffer))
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(1)
                    .setSmallIcon(R.drawable.sync_notify_logo)
                    .setContentIntent(PendingIntent.getActivity(CloudApplication.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            // Notification channels exist only from Android O, so the channel id is set only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("CHANNEL_ID_TIPS");
            }
            Notification notification = builder.build();
            // The fixed id 105 makes a new notice replace the previous one.
            notificationManager.notify(105, notification);
        }
        // Exposure is reported even when no notification manager was available.
        StatisticsHelper.getMultiAccountStatistics().reportNoticeBoardExposure(CloudApplication.appContext, "page_in");
    }
}
