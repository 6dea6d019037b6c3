/*
 * Receives pushes through the PushService base class. An AppMessage is only logged. A
 * TransmitMessage's content is parsed into a CloudMessage and routed by op or action: template
 * pushes go to a background TemplatePushTask, log-upload requests go to LogUtil2.uploadLogs,
 * active-device notices go to MultiAccountManager, and everything else goes to a background
 * PushDispatchTask. When the content does not yield a CloudMessage, it is read as a PushMessage
 * and shown directly as a notification.
 */
package com.coloros.cloud.push;

import com.coloros.cloud.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.activity.CloudRouteActivity;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.multiaccount.MultiAccountManager;
import com.coloros.cloud.utils.LogUpload.LogMessageBean;
import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.model.AppMessage;
import com.coloros.mcssdk.model.TransmitMessage;
import text.LogHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Objects;

public class CloudPushService extends PushService {
    private static String tag = "PushService.CloudPushService";

    /**
     * Package-private so the task classes in this package can log under the same tag.
     */
    static String getTag() {
        return tag;
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        LogUtil2.warning(tag, "processMessage--AppMessage->" + appMessage.toString());
    }

    @Override
    public void processMessage(Context context, TransmitMessage message) {
        // Checked before logging, because message.toString() would throw on null.
        if (null == message) {
            return;
        }
        LogUtil2.warning(tag, "processMessage--->" + message.toString());
        String originMessage = message.getContent();
        CloudMessage cloudMessage = com.android.ex.chips.util.CloudUtils.fromJson(originMessage, CloudMessage.class);
        LogHelper.logObject("processMessage--->", cloudMessage, tag);
        if (null != cloudMessage) {
            // Op "pushWithTemplate" is tested before the action, so such a message never reaches
            // the log-upload branch even if its action is "enable_log_upload".
            if (TextUtils.equals(cloudMessage.getOp(), "pushWithTemplate")) {
                // Template pushes are dropped until PersistPrefUtils reports the license as shown.
                if (!PersistPrefUtils.isLicenseShown(CloudApplication.appContext)) {
                    LogUtil2.error(tag, "processTemplatePush license has no agree!");
                    return;
                }
                String code = cloudMessage.getContent().getTemplateCode();
                String ts = cloudMessage.getContent().getTimeStamp();
                // TemplatePushTask sends both values to the server, so a push missing either one,
                // for example with an empty time stamp, is dropped here.
                if (TextUtils.isEmpty(code) || TextUtils.isEmpty(ts)) {
                    return;
                }
                ThreadUtils.runInBackground(new TemplatePushTask(this, code, ts));
            } else if (TextUtils.equals(cloudMessage.getAction(), "enable_log_upload")) {
                // Runs only when tracePkg equals this app's package name; a request aimed at
                // another package is ignored.
                if (TextUtils.equals(cloudMessage.getContent().getTracePkg(), context.getPackageName())) {
                    // The raw JSON is parsed again so that the whole "content" object, not the
                    // CloudMessage.Content view of it, can be mapped to LogMessageBean.
                    JsonParser jsonParser = new JsonParser();
                    JsonObject rootObject = jsonParser.parse(message.getContent()).getAsJsonObject();
                    JsonElement contentObject = rootObject.getAsJsonObject("content");
                    // Log-to-file is turned off before the license check, so it is switched off
                    // even when no upload follows.
                    LogUtil2.setLogToFile(false);
                    if (PersistPrefUtils.isLicenseShown(CloudApplication.appContext)) {
                        LogUtil2.debug(tag, "push need upload log");
                        LogMessageBean bean = com.android.ex.chips.util.CloudUtils.fromJson(contentObject.toString(), LogMessageBean.class);
                        // Throws NullPointerException if the content maps to a null bean.
                        LogUtil2.uploadLogs(Objects.requireNonNull(bean));
                    }
                }
            } else if (TextUtils.equals(cloudMessage.getOp(), "cloud-active-device-notice")) {
                MultiAccountManager.getInstance().handleNoticeMessage(cloudMessage);
            } else if (TextUtils.equals(cloudMessage.getOp(), "cloud-active-device-close")) {
                MultiAccountManager.getInstance().handleCloseMessage(cloudMessage);
            } else {
                // Any other op or action is dispatched off this thread, with both the parsed and
                // the raw message.
                ThreadUtils.runInBackground(new PushDispatchTask(this, cloudMessage, message));
            }
        } else {
            // Fallback for content that did not yield a CloudMessage: it is read with
            // PushMessage's one-letter keys.
            PushMessage pushMessage = com.android.ex.chips.util.CloudUtils.fromJson(originMessage, PushMessage.class);
            if (null != pushMessage) {
                Context appContext = getApplicationContext();
                NotificationManager notificationManager =
                        (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(appContext, CloudRouteActivity.class);
                // These extras carry the push flag, the entry source, the jump params and the
                // activity type to CloudRouteActivity.
                intent.putExtra("push_flag", true);
                intent.putExtra("enter_from", "push#01push_id");
                intent.putExtra("jump_activity_params", pushMessage.getJumpParams());
                intent.putExtra("push_activity_type", pushMessage.getPushActivityType());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // FLAG_CANCEL_CURRENT drops any existing pending intent with request code 0, so
                // the new extras always take effect.
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Builder notification = new Notification.Builder(appContext)
                        .setContentTitle(pushMessage.getTitle())
                        .setContentText(pushMessage.getText())
                        .setShowWhen(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_notification);
                // Notification channels exist only from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification.setChannelId("CHANNEL_ID_TIPS");
                }
                Notification notifyObj = notification.build();
                // FLAG_NO_CLEAR keeps the notification through a clear-all; auto-cancel still
                // removes it when tapped.
                notifyObj.flags |= Notification.FLAG_NO_CLEAR;
                // The fixed id 102 makes each new fallback push replace the previous one.
                notificationManager.notify(102, notifyObj);
            }
        }
    }
}
