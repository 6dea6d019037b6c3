/*
 * Posts a push message as a cloud-disk notification that opens UpDownFileManageActivity with the
 * message's jump parameters when tapped.
 */
package com.nearme.clouddisk.util;

import com.coloros.cloud.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.coloros.cloud.push.PushMessage;
import com.nearme.clouddisk.activity.UpDownFileManageActivity;

public class CloudDiskNotificationHelper {

    public static final String CHANNEL_ID_CLOUDDISK_NAME = "com.heytap.cloud.CloudDisk";
    public static final String CHANNEL_ID_CLOUDDISK = "channel_id_clouddisk";
    public static final int NOTIFICATION_ID_STORAGE_NOT_ENOUGH = 103;

    public static void showNotification(Context context, PushMessage pushMessage) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification needs a channel, so the channel is created or
        // re-registered on every call before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_CLOUDDISK, CHANNEL_ID_CLOUDDISK_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, UpDownFileManageActivity.class);
        intent.putExtra("push_flag", true);
        intent.putExtra("jump_activity_params", pushMessage.getJumpParams());
        intent.putExtra("push_activity_type", pushMessage.getPushActivityType());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent for this intent
        // is cancelled, so the newest message's extras are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getText())
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.clouddisk_upload_fail_icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the notification is tied to the channel created above.
            builder.setChannelId(CHANNEL_ID_CLOUDDISK);
        }
        Notification notification = builder.build();
        // FLAG_NO_CLEAR is added after build so clear-all leaves the notification in place;
        // setAutoCancel still removes it when tapped.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Every message uses id 103, so a new one replaces the one already shown.
        notificationManager.notify(NOTIFICATION_ID_STORAGE_NOT_ENOUGH, notification);
    }
}
