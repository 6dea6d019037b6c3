/*
 * Polls the feedback server for the number of new replies and shows a system notification that
 * opens FeedbackActivity. query schedules a QueryTask on a daemon Timer thread. The task sends the
 * request, parses the response into a ReplyModel and posts it to replyHandler, which runs on the
 * main looper. The handler stores the parsed count and, unless the raw count string is "0", calls
 * showNotification. The notification is posted under the id of the "feedback_new_reply" string
 * resource, and hideNotification cancels that same id.
 */
package com.customer.feedback.sdk.util;

import text.LogHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.model.ReplyModel;
import com.customer.feedback.sdk.net.NetworkManager;
import com.customer.feedback.sdk.parser.JsonParser;
import com.customer.feedback.sdk.provider.UrlProvider;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * Read once per instance, so every QueryTask created by this helper uses the URL that was
     * current at construction.
     */
    private final String REQUEST_URL = UrlProvider.getRequestUrl();
    NewReplyCallback mCallback = null;
    private Context mContext;
    private Intent mInvokeIntent;
    private NotificationManager mNM;
    private String appName;
    /**
     * Because it is bound to the main looper, handleMessage runs on the main thread even though
     * QueryTask posts from the timer thread; msg.obj is always cast to ReplyModel.
     */
    private Handler replyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ReplyModel replyModel = (ReplyModel) msg.obj;
            LogUtil.d(TAG, LogHelper.startBuilder("handleMessage ---  status=").append(replyModel.reply_num)
                .append("   info =").append(replyModel.url).toString());
            int newReplyNum;
            try {
                // A non-numeric count such as "abc" is stored as 0, but the check below compares
                // the raw string, so "abc" still shows a notification with number 0.
                newReplyNum = Integer.parseInt(replyModel.reply_num);
            } catch (NumberFormatException e) {
                newReplyNum = 0;
                LogUtil.e(TAG, "NumberFormatException");
            }
            // The count is saved under the current app code, so each app code keeps its own count.
            NewReplyUtil.saveCount(mContext, newReplyNum, HeaderInfoHelper.getAppCode(mContext));
            // Exact string match: "0" suppresses the notification, while "00" or "" does not.
            if (!replyModel.reply_num.equals("0")) {
                showNotification(replyModel.reply_num, replyModel.url);
            }
            LogUtil.d(TAG, LogHelper.startBuilder("COUNT =").append(replyModel.reply_num).toString());
        }
    };
    int replyCounter = 0;
    private int iconRes;
    private int iconResSmall;
    private Bitmap iconResLarge;
    private static final String ICON = "feedback_notify_icon";
    private static final String ICON_LARGE = "feedback_notify_icon_large";

    /**
     * Icons are resolved once here and reused by every showNotification call. If finding or
     * decoding the large icon throws, iconResLarge stays null and the large icon is skipped later.
     */
    public NotificationHelper(Context context) {
        mContext = context.getApplicationContext();
        mInvokeIntent = new Intent(context, FeedbackActivity.class);
        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        appName = getAppName();
        iconRes = FindRes.getDrawableRes(mContext, ICON);
        iconResSmall = iconRes;
        try {
            int iconResLargeId = FindRes.getDrawableRes(mContext, ICON_LARGE);
            iconResLarge = BitmapFactory.decodeResource(context.getResources(),
                    iconResLargeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to an empty string when the label lookup throws, so the notification title and
     * message never receive null from here.
     */
    private String getAppName() {
        PackageManager pm = mContext.getPackageManager();
        String name = "";
        try {
            CharSequence nameSeq = pm.getApplicationLabel(mContext.getApplicationInfo());
            name = nameSeq.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Builds the message from the "feedback_new_reply" format string with app name and count, then
     * applies the count again as the notification's number, using 0 when the text does not parse.
     */
    private void showNotification(String newReplyNum, String url) {

        LogUtil.d("showNotification  newReplyNum="+newReplyNum);
        String message = mContext.getString(FindRes.getStringRes(mContext, "feedback_new_reply"),
                    appName, newReplyNum);
        int number;
        try {
            number = Integer.parseInt(newReplyNum);
        } catch (Exception e) {
            e.printStackTrace();
            number = 0;
       }
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(iconResSmall);
        if (iconResLarge != null) {
            builder.setLargeIcon(iconResLarge);
        }
        // On API 26 and later a notification needs a channel. Creating channel "100" again on
        // every call does not add a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "100";
            NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        Notification notification = builder.build();
        notification.icon = iconRes;
        notification.number = number;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // mInvokeIntent is shared across calls, so these puts overwrite the previous
        // notification's extras. With request code 0 and FLAG_UPDATE_CURRENT, the existing
        // PendingIntent takes the newest url and app code.
        mInvokeIntent.putExtra("intent_detail", FeedbackHelper.getIntentNotifyDirect(mContext));
        mInvokeIntent.putExtra("fromNotification", true);
        mInvokeIntent.putExtra("url", UrlProvider.getServer()+url);
        mInvokeIntent.putExtra("AppCode", FeedbackHelper.getAppCode(mContext));
        notification.contentIntent = PendingIntent.getActivity(mContext, 0, mInvokeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The tag-free int id is fixed, so a new reply notification replaces the earlier one
        // instead of stacking.
        mNM.notify(FindRes.getStringRes(mContext, "feedback_new_reply"), notification);
    }



    public void hideNotification() {
        mNM.cancel(FindRes.getStringRes(mContext, "feedback_new_reply"));
    }

    /**
     * Each call creates its own daemon Timer and runs the task at once with zero delay. The timer
     * thread does not keep the process alive.
     */
    public void query(String uuid) {
        Timer timer = new Timer(true);
        QueryTask queryTask = new QueryTask(mContext, replyHandler);
        timer.schedule(queryTask, 0);
    }

    public void setNewReplyCallback(NewReplyCallback callback) {
        mCallback = callback;
    }

    public void addQueryTask(String address) {

    }

    public interface NewReplyCallback {
        void onNewReplyCallback(String status, int counts, boolean isAllRead);
    }

    /**
     * Runs on the timer thread. Any exception from the request or the parsing is only logged, and
     * no message is posted, so the handler does not run for that query.
     */
    class QueryTask extends TimerTask {
        private Context mContext;
        private Handler mHandler;

        public QueryTask(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void run() {

            try {
                HeaderInfoHelper.setAppCode(true, HeaderInfoHelper.getAppCode(mContext));
                NetworkManager networkManager = new NetworkManager(mContext);
                String respond = networkManager.SendAndWaitResponse(REQUEST_URL, mContext);
                ReplyModel replyModel = JsonParser.getReplyModel(respond);

                // The parsed model is handed to the main thread only through the handler message.
                Message message = new Message();
                message.obj = replyModel;
                mHandler.sendMessage(message);
            } catch (Exception e) {
                LogUtil.e(TAG, "QueryTask error!");
            }
        }
    }
}
