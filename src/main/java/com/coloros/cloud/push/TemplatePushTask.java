/*
 * Runs on a background thread for a template push. It posts the template code, time stamp and
 * device language tag to the server and parses the reply as a NoticeResponse. It stores the
 * reply's url scheme and push id in preferences, then shows the notice as a notification that
 * opens that url. Any network, HTTP or parse failure leaves noticeData null, so nothing is shown,
 * and every response that was received is closed. CloudPushService sets the final fields once, and
 * they are read only here.
 */
package com.coloros.cloud.push;

import com.coloros.cloud.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.api.NoticeResponse;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.protocol.CommonResponse;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.URLFactory;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.google.gson.JsonObject;

import text.LogHelper;
import app.upload.crypto.AppContext;
import okhttp3.Response;

import java.util.HashMap;

/**
 * Fetches the content of a template push from the server and shows it as a notification.
 */
class TemplatePushTask implements Runnable {
    final CloudPushService service;
    final String templateCode;
    final String timeStamp;

    TemplatePushTask(CloudPushService service, String templateCode, String timeStamp) {
        this.service = service;
        this.templateCode = templateCode;
        this.timeStamp = timeStamp;
    }

    @Override
    public void run() {
        String templateCode = this.templateCode;
        String timeStamp = this.timeStamp;
        LogUtil2.debug("PushContentUtils", "updatePushContent.");
        LogUtil2.debug("PushContentUtils", "requestPushContent.");
        HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        JsonObject requestParam = new JsonObject();
        requestParam.addProperty("templateCode", templateCode);
        requestParam.addProperty("timeStamp", timeStamp);
        requestParam.addProperty("locale", CloudDeviceInfo.getLanguageTag());
        URLFactory urlFactory = DefaultURLFactory.getInstance();
        NoticeResponse.NoticeData noticeData = null;
        String url = urlFactory.get(88, 0, null);
        Response response;
        try {
            response = HttpClientHelper.getInstance().post(headers, url, requestParam.toString());
            // An unsuccessful response is dropped the same way as a null one.
            if (response == null || !response.isSuccessful()) {
                if (response != null) CloudUtils.closeQuietly(response);
                response = null;
            }
        } catch (CloudException e) {
            LogHelper.logException(e, LogHelper.newBuilder("requestPushContent() failed. error = "), "PushContentUtils");
            // A failed post is handled like a missing response, so the code below only logs it.
            response = null;
        }
        if (response == null) {
            LogUtil2.error("PushContentUtils", "getPushContentFromServer response is null.");
        } else {
            LogUtil2.debug("PushContentUtils", "response not null.");
            try {
                // An exception here is logged and caught, so noticeData stays null unless it was
                // already assigned, and the response is still closed below.
                CommonResponse noticeResponse = CloudUtils.parseResponse(response, NoticeResponse.class);
                if (noticeResponse != null) {
                    noticeData = (NoticeResponse.NoticeData) noticeResponse.getData();
                    if (noticeData != null && !TextUtils.isEmpty(noticeData.urlScheme)) {
                        // These are stored before any display check, so they are kept even if the
                        // notice is later skipped as expired.
                        PrefUtils.putString(AppContext.get(), "key_push_delete_url", noticeData.urlScheme);
                        PrefUtils.putInt(AppContext.get(), "key_push_delete_push_id", noticeData.pushId);
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("PushContentUtils", e.getMessage());
            }
            CloudUtils.closeQuietly(response);
        }
        if (noticeData != null) {
            LogUtil2.debug(CloudPushService.getTag(), "push content : " + CloudUtils.toJson(noticeData));
            Context context = service.getApplicationContext();
            // Either failed check only logs, and no notification is shown.
            if (context == null) {
                LogUtil2.error("NotificationHelper", "pushContentEntity is null");
            } else if (TextUtils.isEmpty(noticeData.urlScheme)) {
                LogUtil2.error("NotificationHelper", "pushContentEntity urlScheme is null");
            } else {
                try {
                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The url scheme becomes the data of a VIEW intent, so tapping the
                    // notification opens whatever handles that uri.
                    Uri uri = Uri.parse(noticeData.urlScheme);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its extras
                    // instead of creating a new one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // "1" marks an invitation, shown with high priority on its own channel
                    int priority = TextUtils.equals(noticeData.priority, "1") ? 1 : 0;
                    Notification.Builder builder = new Notification.Builder(context)
                            .setContentTitle(noticeData.title)
                            .setContentText(noticeData.content)
                            .setShowWhen(true)
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.drawable.ic_notification);
                    if (!TextUtils.isEmpty(noticeData.endTime)) {
                        // Example: an end time 30 minutes ahead gives a timeout of 1,800,000 ms,
                        // after which Android 8.0 and later remove the notification. An end time
                        // already past returns without notifying.
                        long timeout = CloudUtils.parseDateTime(noticeData.endTime) - System.currentTimeMillis();
                        if (timeout <= 0L) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setTimeoutAfter(timeout);
                        }
                    }
                    // Channels exist only from API 26, so older versions rely on the priority set
                    // below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(priority != 0 ? "CHANNEL_ID_INVITE" : "CHANNEL_ID_TIPS");
                    }
                    // The values 1 and 0 match Notification.PRIORITY_HIGH and PRIORITY_DEFAULT.
                    builder.setPriority(priority);
                    Notification notification = builder.build();
                    if (notificationManager != null) {
                        // Using pushId as the notification id lets a later notice with the same
                        // push id replace the earlier one.
                        notificationManager.notify(noticeData.pushId, notification);
                    }
                } catch (Exception e) {
                    // Any exception while building or posting is logged, and the notice is
                    // dropped.
                    LogHelper.logException(e, LogHelper.newBuilder("showNotification :"), "NotificationHelper");
                }
            }
        }
    }
}
