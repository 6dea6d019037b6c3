/*
 * Static helpers for a cloud backup app. Most public report methods build a string map of event
 * fields and hand it to the private sendEvent, which fills the shared enter_id and cloud_version
 * fields and passes the event to StatisticsEntry. The notification methods share
 * createNotificationBuilder and post under fixed ids that cancelNotification can remove. Remote
 * configuration arrives through updatePreferencesConf, which reads an XML row from a content
 * provider and, only when that row's version is newer, hands it to parseAndApplyConfig to fill the
 * limit helpers. The jump methods start activities after checking the caller with
 * isActivityInvalid, and some also check the login state. Static state is limited to a cached
 * emoji pattern, one lazily created background handler and the two click timestamps used by
 * checkFastClick.
 */
package com.coloros.cloud.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Notification.BigTextStyle;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.upload.crypto.ParamMap;

import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountManager;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.activity.BackupSettingsActivityNew;
import com.coloros.cloud.activity.CloudRouteActivity;
import com.coloros.cloud.activity.CloudSettingsActivity;
import com.coloros.cloud.activity.PermissionRequestActivity;
import com.coloros.cloud.activity.StorageSettingsActivityNew;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.bean.IntentExtraInfo;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.cover.enterid.EnterIdUtils;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.glide.GlideRequestBuilder;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.push.OPushManager;
import com.coloros.cloud.status2.GlobalStatusHelper;
import com.coloros.cloud.switchstate.SwitchStateManager;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.webext.CloudWebExtActivity;
import com.coloros.cloud.widget.CloudDialogGenerator;
import com.google.gson.JsonObject;
import com.heytap.nearx.uikit.widget.preference.NearPreferenceCategory;
import com.heytap.statistics.StatisticsEntry;
import com.nearme.clouddisk.manager.reflect.ReflectionCache;
import com.nearme.clouddisk.util.ColorActionBarUtil;
import com.oppo.ocloud.album.cluster.ClusterLimitHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static and no instance state exists; the static fields below are shared by every
 * caller of these helpers.
 */
public class CloudUtils {

    /**
     * Compiled on the first containsEmoji call with non-empty input, then reused by later calls.
     */
    private static Pattern emojiPattern = null;
    /**
     * Created by the first checkRomUpdate call. Its HandlerThread is started once and is not quit
     * anywhere in this class, so later posts queue on the same background thread.
     */
    private static Handler romUpdateHandler = null;
    /**
     * Intent extra keys read by setNavigateTitle: a literal title string, else a string resource
     * id, resolved in the package named by the parent-package extra.
     */
    private static final String NAVIGATE_PARENT_PACKAGE = "navigate_parent_package";
    private static final String NAVIGATE_TITLE_ID = "navigate_title_id";
    private static final String NAVIGATE_TITLE_STRING = "navigate_title_text";
    /**
     * Epoch millis of the last click that checkFastClick accepted with independence false. Before
     * any click it is 0, which makes now minus last large enough for the first click to be
     * accepted.
     */
    private static long lastClickTime = 0;
    /**
     * The same timestamp for checkFastClick calls with independence true, so the two kinds of
     * click never block each other.
     */
    private static long lastIndependentClickTime = 0;

    /**
     * Copies every entry with a non-null key and value into a new request builder. okhttp's
     * addHeader throws IllegalArgumentException for names or values it rejects. In that case all
     * headers are rebuilt through a lenient add method looked up by reflection, and the rebuilt
     * set replaces the builder's headers wholesale. If the reflective lookup fails, the stack
     * trace is printed and whatever the raw builder holds, possibly nothing, still replaces the
     * headers.
     */
    public static okhttp3.Request.Builder buildHeaders(Map<String, String> headers) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        try {
            for (String key : headers.keySet()) {
                // Entries with a null key or a null value are skipped, here and in the fallback
                // loop alike.
                if (key != null && headers.get(key) != null) {
                    builder.addHeader(key, headers.get(key));
                }
            }
        } catch (IllegalArgumentException e) {
            LogUtil2.error("OkHttpRequestBuilder", " IllegalArgumentException " + e.getMessage());
            okhttp3.Headers.Builder rawOldBuilder = new okhttp3.Headers.Builder();
            try {
                Class headerClass = ReflectionCache.build().forName("com.squareup.okhttp.Headers$Builder");
                Method method = ReflectionCache.build().getDeclaredMethod(headerClass, "addLenient", String.class, String.class);
                method.setAccessible(true);
                for (String key : headers.keySet()) {
                    if (key != null && headers.get(key) != null) {
                        method.invoke(rawOldBuilder, key, headers.get(key));
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                     ClassNotFoundException nsme) {
                nsme.printStackTrace();
            }

            // Request.Builder.headers replaces the whole header set, so pairs that addHeader had
            // already added are discarded and only the rebuilt set remains.
            builder.headers(rawOldBuilder.build());
        }
        return builder;
    }

    /**
     * Returns the label string resource declared for the activity. It returns -1 when the activity
     * is null, when it has no package manager, or when it is not found in its own package.
     * ActivityInfo.labelRes is 0 when the manifest gives no resource label, so 0 can come back as
     * well.
     */
    public static int getActivityLabelRes(Activity context) {
        PackageManager pm;
        int retValue = -1;
        if (context != null && ((pm = context.getPackageManager()) != null)) {
            ActivityInfo activityInfo = null;
            try {
                activityInfo = pm.getActivityInfo(context.getComponentName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();

            }
            if (activityInfo != null) {
                retValue = activityInfo.labelRes;
            }
        }

        return retValue;
    }

    /**
     * Click event 20_1002_00; sendEvent adds enter_id and cloud_version to it.
     */
    public static void reportResourceClick(String resourceId, String pageId) {
        Map<String, String> param = new HashMap<>();
        param.put("resource_id", resourceId);
        param.put("page_id", pageId);
        sendEvent(CloudApplication.appContext, "20", "20_1002_00", param);
    }

    /**
     * Sends a page_in exposure with the caller's enter id as resource_id; no enter_id field is
     * set, so sendEvent fills it from the runtime value.
     */
    public static void reportPageEntry(String enterId, String pageId) {
        sendPageInExposure(enterId, pageId);
    }

    /**
     * Result of a recovery for one data type; time is the send time in millis. The cloud_version
     * put here is overwritten by sendEvent with the same lookup against appContext.
     */
    public static void reportRecoveryResult(String typeId, String status) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "recovery_result");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("type_id", typeId);
        param.put("status", status);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    /**
     * True only when the Wi-Fi network reports State.CONNECTED. CONNECTING, a null context and a
     * device without Wi-Fi network info all give false. checkNetworkType uses it to choose its
     * Wi-Fi branch.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }

        State state = networkInfo.getState();
        return state == State.CONNECTED;
    }

    /**
     * page_in exposures here and page_out exposures in sendPageOutExposure share event id
     * 20_1001_00 and differ in exposure_type; the page_out form also carries exposure_time. Many
     * public report methods are fixed resource and page pairs over these two.
     */
    private static void sendPageInExposure(String enterId, String pageId) {
        Map<String, String> params = new HashMap<>();
        params.put("exposure_type", "page_in");
        params.put("resource_id", enterId);
        params.put("page_id", pageId);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_00", params);
    }

    /**
     * Posts under id 100, so a repeat call replaces the earlier notification. ver is formatted
     * into the description resource.
     */
    public static void showErrorNotification(Context context, String ver) {
        String text = context.getString(R.string.auto_backup_had_error_text);
        String description = context.getString(R.string.auto_backup_had_error_description_version, ver);
        notifyBackupError(context, text, description, 100);
    }

    /**
     * Tapping the notification opens the backup settings with the error details.
     */
    private static void notifyBackupError(Context context, String text, String description, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, BackupSettingsActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("show_error_details", true);
        // Intents that differ only in extras match for PendingIntent purposes. With request code
        // 0, this one therefore shares a slot with showErrorNotificationWithCount.
        // FLAG_CANCEL_CURRENT cancels the old PendingIntent so that this show_error_details value
        // takes effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Builder builder = createNotificationBuilder(context);
        // createNotificationBuilder returns null only for a null context; in that case nothing is
        // posted.
        if (builder == null) {
            return;
        }
        builder.setContentTitle(text)
                .setContentText(description)
                .setStyle(new BigTextStyle().bigText(description))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setCategory("err")
                .setSmallIcon(R.drawable.ic_notification);
        // Posting with an id that is already showing replaces that notification rather than adding
        // a second one.
        nm.notify(id, builder.build());
    }

    /**
     * Schedules DeferredSettingsTask on a single background thread. The first call creates and
     * starts the thread and later calls reuse it, so tasks from repeated calls run one after
     * another in posting order.
     */
    public static void checkRomUpdate(Context context) {
        if (romUpdateHandler == null) {
            HandlerThread thread = new HandlerThread("RomUpdateUtils");
            thread.start();
            romUpdateHandler = new Handler(thread.getLooper());

        }
        if (romUpdateHandler != null) {
            romUpdateHandler.post(new DeferredSettingsTask(context));
        }
    }

    /**
     * On Android 8.0 and later a notification needs a channel, so the builder is bound to
     * CHANNEL_ID_TIPS; the channel itself is not created here. Earlier versions use the
     * channel-less constructor.
     */
    private static Builder createNotificationBuilder(Context context) {
        if (context == null) {
            return null;
        }
        Builder builder;
        if (CloudUtils3.isAndroidOreoOrLater()) {
            builder = new Builder(context, "CHANNEL_ID_TIPS");
            builder.setChannelId("CHANNEL_ID_TIPS");
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    /**
     * Reads Settings.Global.AIRPLANE_MODE_ON and treats any non-zero value as on and a missing
     * setting as off. Any exception, including the NullPointerException from a null context, is
     * logged and reported as off.
     */
    public static Boolean isAirplaneMode(Context context) {
        boolean isAirModeOn = false;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                isAirModeOn = true;
            }
        } catch (Exception e) {
            LogUtil2.error("NoNetworkUtil", "isAirplaneMode error = " + e.getMessage());
        }
        return isAirModeOn;
    }

    /**
     * Warning notification with the affected count formatted into its description, posted under id
     * 101. Tapping it opens the backup settings with show_error_details false. It shares the
     * PendingIntent slot described in notifyBackupError, hence FLAG_CANCEL_CURRENT.
     */
    public static void showErrorNotificationWithCount(Context context, int count) {
        String text = context.getString(R.string.auto_backup_warning_text);
        String description = context.getString(R.string.auto_backup_warning_description, count);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, BackupSettingsActivityNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("show_error_details", false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Builder builder = createNotificationBuilder(context);
        if (builder == null) {
            return;
        }
        builder.setContentTitle(text)
                .setContentText(description)
                .setStyle(new BigTextStyle().bigText(description))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification);
        nm.notify(101, builder.build());
    }

    /**
     * Tells the user that the manual backup of the named module failed. Tapping it opens the
     * backup settings with the error details, as showErrorNotification does; it has its own id 102.
     */
    public static void showBackupErrorNotification(Context context, String moduleName) {
        String text = context.getString(R.string.notification_title_backup_error);
        String description = context.getString(R.string.notification_content_backup_error, moduleName);
        notifyBackupError(context, text, description, 102);
    }

    /**
     * Shows the network connection statement dialog; callback gets the user's answer and may be
     * null.
     */
    public static void showConnectStatement(
            Activity activity, boolean enabled, CloudDialogGenerator.DialogCallback callback) {
        // Finishing or destroyed activities are skipped, because a dialog shown on them has no
        // live window to attach to.
        if (isActivityInvalid(activity)) {
            return;
        }
        new NetworkStatementHelper().showStatementDialog(activity, enabled, callback);
    }

    /**
     * enterId is a key into EnterIdUtils' trigger map. An unmapped key yields null, which
     * sendEvent then replaces with RuntimeEnvironment's raw enter id.
     */
    public static void reportSyncTrigger(String typeId, String enterId) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "sync_trigger");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("type_id", typeId);
        param.put("enter_id", (String) EnterIdUtils.getTriggerMap().get(enterId));
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    /**
     * The module's first successful backup of the day (InwardBaseSyncAgent counts one per day).
     */
    public static void reportModuleSyncEvent(String typeId) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "module_sync");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("type_id", typeId);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    /**
     * page_out exposure of the homepage detail; exposureTime is sent as given, without formatting
     * or checks.
     */
    public static void reportHomepageDetailExposure(String exposureTime) {
        sendPageOutExposure("homepage_detail", "homepage", exposureTime);
    }

    /**
     * Unlike most recovery reports, this one uses the caller's context, so a null context makes
     * sendEvent drop the event.
     */
    public static void reportRecoveryAnchorUpdate(Context context, String typeId) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "recovery_anchor_update");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type_id", typeId);
        CloudUtils.sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * Alarm events here and in reportAlarmScreenOn, reportAlarmBatterySave and wakeAlarm take
     * their context from AppComponentImpl. They are skipped while it has none.
     */
    public static void reportSetAlarm(String exposureTime) {
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        Context context = appComponent.getContext();
        if (context != null) {
            Map<String, String> param = new HashMap<>();
            param.put("resource_id", "set_alarm");
            param.put("exposure_time", exposureTime);
            sendEvent(context, "20", "20_1009_01", param);
        }
    }

    /**
     * Opens CloudWebExtActivity with the URL after CommonJumpHelper has added its common
     * parameters; a null context or an empty URL is logged and ignored. cloud_action_license is
     * added only when requested. A context that is not an Activity has no task to start into, so
     * FLAG_ACTIVITY_NEW_TASK is added. CommonJumpHelper's animation is applied after startActivity
     * returns.
     */
    static void jumpWebActivity(
            Context context, String url, String title, String enterId, boolean needAddCloudLicense) {
        if (context == null || TextUtils.isEmpty(url)) {
            LogUtil2.error("CommonWebJumpHelper", "jumpWebActivity url is empty or context is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, CloudWebExtActivity.class);
        intent.putExtra("extra_url", CommonJumpHelper.appendCommonParams(url));
        intent.putExtra("extra_head_view_title", title);
        intent.putExtra("edit_from", enterId);
        if (needAddCloudLicense) {
            intent.putExtra("cloud_action_license", true);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CommonJumpHelper.applyModalAnimation(context, url);
    }

    /**
     * Shared by the page_out report methods; resource_id and page_id are fixed by each caller.
     */
    private static void sendPageOutExposure(String enterId, String pageId, String exposureTime) {
        String status = "page_out";
        HashMap<String, String> params = new HashMap<>();
        params.put("exposure_type", status);
        params.put("exposure_time", exposureTime);
        params.put("resource_id", enterId);
        params.put("page_id", pageId);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_00", params);
    }

    /**
     * Parses the remote XML and applies it. It returns false for a null context, for empty input,
     * or for any exception while parsing. Each recognised element's text is parsed into a value
     * object, while unrecognised elements, including wrapper elements, fall through the default
     * case. For example, <sync_one_batch_max_size>1048576</sync_one_batch_max_size> calls
     * setOneBatchUploadMaxSize(1048576L). updatePreferencesConf stores the new version only when
     * this returns true, so a failed parse is retried on the next update.
     */
    static boolean parseAndApplyConfig(Context context, String xmlValue) {
        LogUtil2.info("RomUpdateUtils", "parseAndUpdateConf");
        if (context == null || TextUtils.isEmpty(xmlValue)) {
            LogUtil2.warning("RomUpdateUtils", "parseAndUpdateConf return false, TextUtils.isEmpty(xmlValue) = "
                    + TextUtils.isEmpty(xmlValue) + ", context = " + context);
            return false;
        }
        boolean updateSuccess = true;
        // Start time for the cost that is logged at the end.
        long time1 = System.currentTimeMillis();
        // value for sync and download
        SyncFilesLimitHelper.LimitValues values = new SyncFilesLimitHelper.LimitValues();
        // The four value objects are created before the try so that the finally block can push
        // them to their helpers even when parsing fails on the first element.
        GallerySlimLimitHelper.SlimLimitValues slimLimitValues = new GallerySlimLimitHelper.SlimLimitValues();
        ClusterLimitHelper.Values clusterValues = new ClusterLimitHelper.Values();
        GlobalStatusHelper.StatusValues statusValues = new GlobalStatusHelper.StatusValues();
        try {
            XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlParser.setInput(new StringReader(xmlValue));
            // nextTag skips leading whitespace to the first tag and throws if other content comes
            // first. The loop then starts from that first START_TAG.
            xmlParser.nextTag();
            int eventType = xmlParser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                if (XmlPullParser.START_TAG == eventType) {
                    String parserName = xmlParser.getName();
                    LogUtil2.info("RomUpdateUtils", "parseAndUpdateConf parserName = " + parserName);
                    // nextText reads an element's text and leaves the parser on its END_TAG, so
                    // the next() at the bottom of the loop moves past it. A non-numeric value
                    // throws NumberFormatException, which ends the loop and makes the method
                    // return false.
                    switch (parserName) {
                        case "sync_min_battery_threshold_for_charing":
                            values.setMinChargingThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_min_battery_threshold_for_not_charing":
                            values.setMinNotChargingThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_one_batch_max_size":
                            values.setOneBatchUploadMaxSize(Long.parseLong(xmlParser.nextText()));
                            break;
                        case "sync_one_batch_max_number":
                            values.setOneBatchUploadMaxNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_one_day_max_file_number":
                            values.setOneDayUploadMaxFileNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_one_day_max_batch_number":
                            values.setOneDayUploadMaxBatchNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "download_one_batch_max_size":
                            values.setOneBatchDownloadMaxSize(Long.parseLong(xmlParser.nextText()));
                            break;
                        case "download_one_batch_max_number":
                            values.setOneBatchDownloadMaxNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "download_one_day_max_file_number":
                            values.setOneDayDownloadMaxFileNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "download_one_day_max_batch_number":
                            values.setOneDayDownloadMaxBatchNumber(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_check_speed_delay_time":
                            values.setCheckSpeedDelayTime(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_limit_speed_delay_time":
                            values.setLimitSpeedDelayTime(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "sync_limit_speed_ratio":
                            values.setLimitSpeedRatio(Float.parseFloat(xmlParser.nextText()));
                            break;
                        case "auto_cloud_backup_repeat_rule":
                            values.setAutoCloudBackupRepeatRule(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "aspect_ratio":
                            slimLimitValues.setAspectRatio(Float.parseFloat(xmlParser.nextText()));
                            break;
                        case "target_size":
                            slimLimitValues.setTargetSize(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "threshold_long_side":
                            slimLimitValues.setLongSideThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "threshold_short_side":
                            slimLimitValues.setShortSideThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "threshold_big_image":
                            slimLimitValues.setBigImageThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "ratio_middle":
                            slimLimitValues.setRatioMiddle(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "ratio_big":
                            slimLimitValues.setRatioBig(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "force_slim_threshold_time":
                            slimLimitValues.setForceSlimTimeHours(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "force_slim_page_size":
                            slimLimitValues.setForcePageSize(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "force_slim_capacity_limit":
                            slimLimitValues.setForceCapacityLimit(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "force_slim_battery_big":
                            slimLimitValues.setBatteryBig(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "force_slim_battery_small":
                            slimLimitValues.setBatterySmall(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "auto_slim_page_size":
                            slimLimitValues.setAutoPageSize(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "slim_size_threshold":
                            slimLimitValues.setSlimSizeThreshold(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "slim_time_frame_1":
                            slimLimitValues.setSlimTimeFrame(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "super_low_mem_threshold":
                            slimLimitValues.setSuperLowMemThreshold(Float.parseFloat(xmlParser.nextText()));
                            break;
                        case "cluster_alarm_interval_days":
                            clusterValues.setAlarmIntervalDays(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "cluster_alarm_spread_range":
                            clusterValues.setAlarmSpreadRange(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "cluster_gallery_min_increment_num":
                            clusterValues.setGalleryMinIncrementMum(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "cluster_gallery_upload_limit":
                            clusterValues.setGalleryUploadLimit(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "share_album_sync_support_status":
                            statusValues.setShareAlbumSyncSupportStatus(Integer.parseInt(xmlParser.nextText()));
                            break;
                        case "account_logout_check_open":
                            // Only 1 enables the logout check; 0, 2 or any other number disables
                            // it. Unlike the limit values, this is written at once rather than in
                            // the finally block.
                            int configValue = Integer.parseInt(xmlParser.nextText());
                            boolean accountAvailable = (configValue == 1) ? true : false;
                            PersistPrefUtils.setLogoutCheckOpen(context, accountAvailable);
                            break;
                        case "cloud_log_switch_open":
                            // 0是关，1是开
                            int logEnable = Integer.parseInt(xmlParser.nextText());
                            DeveloperRuntime.sCloudLogSwitchOpen = (1 == logEnable);
                            // Called after the flag has been written, so it reads the new value.
                            LogUtil2.updateLoggable();
                            break;
                        default:
                            break;
                    }
                }
                eventType = xmlParser.next();
            }
        } catch (Exception e) {
            // A failure stops reading at the bad element. Values set before it are still applied
            // by the finally block; elements after it are never read.
            updateSuccess = false;
            LogUtil2.warning("RomUpdateUtils", "parseAndUpdateConf Exception =" + e.getMessage());
        } finally {
            // update filesLimitHelper config
            SyncFilesLimitHelper.getInstance().updateLimitValues(values);
            // update GallerySlimLimitHelper config
            GallerySlimLimitHelper.getInstance().updateValues(slimLimitValues);
            // update ClusterLimitHelper config
            ClusterLimitHelper.getInstance().updateValues(clusterValues);
            // update values config
            GlobalStatusHelper.getInstance().updateValues(statusValues);
        }
        // The elapsed time includes the helper updates made in the finally block.
        long time2 = System.currentTimeMillis();
        LogUtil2.info("RomUpdateUtils", "parseAndUpdateConf, updateSuccess = " + updateSuccess
                + ", cost time=" + (time2 - time1));
        return updateSuccess;
    }

    public static void reportBackupDetail(String exposureTime) {
        sendPageOutExposure("backup_detail", "backup", exposureTime);
    }

    public static void reportManageDetail() {
        sendPageInExposure("manage_detail", "manage");
    }

    /**
     * Returns null for a null context or for a resource id that cannot be resolved. Only
     * setNavigateTitle uses it, sometimes with a context from createPackageContext.
     */
    private static String getStringSafe(Context context, int resid) {
        if (context == null) {
            return null;
        }
        try {
            return context.getResources().getString(resid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The Settings.System value defaults to 1 when the key was never written, so a device that
     * never called setFirstLoginAndUnsync reads true.
     */
    public static boolean isFirstLoginAndUnsync(Context context) {
        if (context == null) {
            return false;
        }
        return (Settings.System.getInt(context.getContentResolver(), "key_first_login_and_un_sync", 1) == 1) ? true : false;
    }

    /**
     * Close of the home-page guide popup identified by guideType, event 20_2001_17.
     * reportPopupShow and showPopupDetail use the neighbouring ids 16 and 15 with the same
     * picture_id field.
     */
    public static void reportPopupClose(Context context, String guideType) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", "clk_pop-up_windows_close");
        params.put("page_id", "homepage");
        params.put("picture_id", guideType);
        sendEvent(context, "20", "20_2001_17", params);
    }

    /**
     * Event 20_1008_02 with only time and version fields; no switch value is sent.
     */
    public static void reportDownloadSwitchState(Context context) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("resource_id", "download_switch_state");
        sendEvent(context, "20", "20_1008_02", param);
    }

    public static void reportCloudDriveDetail() {
        sendPageInExposure("cloud_drive_detail", "cloud_drive");
    }

    public static void reportCloudDriveDetailOut(String exposureTime) {
        sendPageOutExposure("cloud_drive_detail", "cloud_drive", exposureTime);
    }

    public static void reportAlarmScreenOn(String from) {
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        Context context = appComponent.getContext();
        if (context != null) {
            Map<String, String> param = new HashMap<>();
            param.put("resource_id", "alarm_screen_on");
            param.put("status", from);
            sendEvent(context, "20", "20_1009_01", param);
        }
    }

    /**
     * Launch event under app id 30, with value sent under OCLOUD-IMEI as given. The OTA version
     * key is left out when empty, while the ROM version and the push registration id are put even
     * when null, which HashMap allows.
     */
    public static void reportLaunchInfo(Context context, String value) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("OCLOUD-IMEI", value);
        param.put("OCLOUD-LOCATION", Locale.getDefault().toString());
        String otaVersion = CloudDeviceInfo.getOtaVersion();
        if (!TextUtils.isEmpty(otaVersion)) {
            param.put("OCLOUD-OTA-VERSION", otaVersion);
        }
        param.put("OCLOUD-COLOROS", CloudDeviceInfo.getOpporomVersion());
        param.put("OCLOUD-REGISTRATION-ID", OPushManager.getInstance().getRegistrationId());
        sendEvent(context, "30", "30_0000_03", param);
    }

    /**
     * Opens the page with no enter id and without the license flag, through jumpToWebPage.
     */
    public static void openWebPage(Context context, String url, String title) {
        jumpToWebPage(context, url, title, null, false);
    }

    /**
     * A 500 ms window on the shared, non-independent timestamp.
     */
    public static boolean isFastClick() {
        return checkFastClick(1000 / 2, false);
    }

    public static void reportPopupShow(Context context, String guideType) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", "clk_pop-up_windows");
        params.put("page_id", "homepage");
        params.put("picture_id", guideType);
        sendEvent(context, "20", "20_2001_16", params);
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters, or null for null or
     * empty input. Each byte is masked with 0xff so negative bytes print as two digits: -1 becomes
     * ff. A single hex digit gets a leading 0, so 10 becomes 0a.
     */
    public static String sha256Hex(String plaintext) throws NoSuchAlgorithmException {
        if (TextUtils.isEmpty(plaintext)) {
            return null;
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(plaintext.getBytes(StandardCharsets.UTF_8));

        byte[] digest = md.digest();

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            String hex = Integer.toHexString(digest[i] & 0xff);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the UTF-8 bytes, or null for null input.
     * If MD5 is unavailable, the decimal String.hashCode of the same text comes back instead.
     * Callers may then get a shorter, possibly negative number such as -123.
     */
    public static String md5Hex(String string) {
        String md5 = null;
        if (string != null) {
            byte[] hash;
            try {
                hash = string.getBytes("UTF-8");
                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(hash);
                    md5 = bytesToHex(md.digest());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // 如果MD5加密失败，则使用java自带的hashcode方法。
                    md5 = String.valueOf(new String(hash, StandardCharsets.UTF_8).hashCode());
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Shows the new-version notice at most once. The Settings.System flag defaults to 1 and is set
     * to 0 before posting; once it is 0, later calls return early. Title and description are
     * loaded before that check.
     */
    public static void showNewVersionNotification(Context context) {
        String title = context.getString(R.string.new_version_notification_title);
        String description = context.getString(R.string.new_version_notification_description);
        ContentResolver resolver = context.getContentResolver();
        if (Settings.System.getInt(resolver, "notify_new_version_cloud", 1) == 0) {
            return;
        }
        Settings.System.putInt(resolver, "notify_new_version_cloud", 0);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, CloudSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("enter_from", "push#01push_id");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Builder builder = createNotificationBuilder(context);
        if (builder == null) {
            return;
        }
        builder.setContentTitle(title)
                .setContentText(description)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification);
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notice through a clear-all, while setAutoCancel still removes it
        // when tapped. It is posted under id 102, which showBackupErrorNotification also uses, so
        // each replaces the other.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(102, notification);
    }

    /**
     * log_in is "0" when isLogin is true and "1" when false, following boolToStatus.
     */
    public static void reportUpdateAccount(boolean isLogin) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "update_account");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("log_in", CloudUtils.boolToStatus(isLogin));
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    /**
     * Returns at once when the guide switch is on or the license has already been shown.
     * Otherwise, with a connected network and a logged-in account, DeviceBackupInfoRequest runs on
     * a background thread. In every other case nothing happens.
     */
    public static void autoLoginIfNeeded(Context context) {
        boolean guideSwitchOn = LoginRunnable.isGuideSwitchOn();
        boolean guideShown = PersistPrefUtils.isLicenseShown(context);
        if (guideSwitchOn || guideShown) {
            return;
        }
        boolean hasConnected = com.android.ex.chips.util.CloudUtils.hasConnectedNetwork(context);
        boolean loggedIn = AccountUtils.isLogin(context);
        if (hasConnected && loggedIn) {
            DeviceBackupInfoRequest runnable = new DeviceBackupInfoRequest(context);
            ThreadUtils.runInBackground(runnable);
        }
    }

    /**
     * Video is checked before GIF, so a name that both helpers accept gets the video icon. Any
     * other file hides the view with GONE, which also removes its layout space. The image resource
     * is set only when the view is shown.
     */
    public static void setFileTypeIcon(ImageView imageView, String fileName) {
        boolean exists = true;
        int srcId = -1;
        if (CloudUtils3.isVideoMimeType(fileName)) {
            srcId = R.drawable.ico_video_type_icon;
        } else if (CloudUtils3.isGifFile(fileName)) {
            srcId = R.drawable.ico_gif_type_icon;
        } else {
            exists = false;
        }
        imageView.setVisibility(exists ? View.VISIBLE : View.GONE);
        if (exists) {
            imageView.setImageResource(srcId);
        }
    }

    /**
     * True for a null, finishing or destroyed activity; every caller in this class returns early
     * on true. Activity.isDestroyed needs API 17.
     */
    private static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Unlike sendPageInExposure, this sets enter_id itself, so sendEvent keeps store_backup
     * instead of filling in the runtime enter id.
     */
    public static void reportBackupPageEnter() {
        Map<String, String> param = new HashMap<>();
        param.put("exposure_type", "page_in");
        param.put("resource_id", "backup_detail");
        param.put("page_id", "backup");
        param.put("enter_id", "store_backup");
        sendEvent(CloudApplication.appContext, "20", "20_1001_00", param);
    }

    /**
     * Public entry point to the package-private jumpWebActivity, with the same arguments.
     */
    public static void jumpToWebPage(
            Context context, String url, String title, String enterId, boolean needAddCloudLicense) {
        jumpWebActivity(context, url, title, enterId, needAddCloudLicense);
    }

    /**
     * Reports a number shown on the backup page (the cover type, the manual backup progress) in
     * the same event as reportBackupValue.
     */
    public static void reportValue(Context context, int value) {
        Map<String, String> params = new HashMap<>();
        params.put("page_id", "backup");
        params.put("value", String.valueOf(value));
        sendEvent(context, "20", "20_1002_08", params);
    }

    /**
     * Same event as reportValue, but with resource_id set and the value already a string.
     */
    public static void reportBackupValue(String enterId, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", enterId);
        params.put("page_id", "backup");
        params.put("value", value);
        sendEvent(CloudApplication.appContext, "20", "20_1002_08", params);
    }

    public static boolean containsEmoji(CharSequence source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        String emojiRegex = "\u2b55|\u2b50|[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
        if (emojiPattern == null) {
            emojiPattern = Pattern.compile(emojiRegex);
        }
        Matcher emojiMatcher = emojiPattern.matcher(source);
        if (emojiMatcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * Event 30_0000_00 under app id 30, the same event that reportSyncSwitch sends.
     */
    public static void reportStatus30(String enterId, String pageId, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", enterId);
        params.put("page_id", pageId);
        params.put("status", status);
        sendEvent(CloudApplication.appContext, "30", "30_0000_00", params);
    }

    /**
     * type is the numeric task type as a decimal string. reportTaskAddTask and reportTaskExecute
     * send the same fields under other resource ids.
     */
    public static void reportTaskPoolTraverse(Context context, String typeId, int type) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "task_pool_traverse");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type", Integer.toString(type));
        param.put("type_id", typeId);
        sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * Returns true when fewer than time ms have passed since the last accepted click of the same
     * kind, and leaves that timestamp unchanged, so the window runs from the last accepted click.
     * Math.abs also counts a clock that moved back by less than time as a fast click. Example with
     * time 500: after a click accepted at 1000, one at 1300 returns true, and one at 1600 returns
     * false and becomes the new last time.
     */
    public static boolean checkFastClick(int time, boolean independence) {
        long now = System.currentTimeMillis();
        long last = independence ? lastIndependentClickTime : lastClickTime;
        if (Math.abs(now - last) < time) {
            LogUtil2.debug("FastClickUtil", " fast click intercept");
            return true;
        }
        LogUtil2.debug("FastClickUtil",
                " set last click time : " + now + " independence:" + independence);
        if (independence) {
            lastIndependentClickTime = now;
        } else {
            lastClickTime = now;
        }
        return false;
    }

    /**
     * 模块开关设置
     *
     * @param needTrack 是否需要跟踪NOTE切换
     */
    public static void setModuleSwitchState(
            Context context, String module, boolean status, boolean needTrack) {
        // Only these seven modules have a settings key. Any other module leaves the key empty and
        // skips notification, storage and reporting. The log below still runs in that case, with
        // the empty key and its default 0.
        String keyModuleState = "";
        if ("contact".equals(module)) {
            keyModuleState = "ocloud_contacts_state";
        } else if ("bookmark".equals(module)) {
            keyModuleState = "ocloud_bookmark_switch_state";
        } else if ("news".equals(module)) {
            keyModuleState = "ocloud_news_switch_state";
        } else if ("calendar".equals(module)) {
            keyModuleState = "ocloud_calendar_switch_state";
        } else if ("note".equals(module)) {
            keyModuleState = "ocloud_note_switch_state";
        } else if ("record".equals(module)) {
            keyModuleState = "ocloud_record_switch_state";
        } else if ("wifi".equals(module)) {
            keyModuleState = "ocloud_wifi_switch_state";
        }
        if (!TextUtils.isEmpty(keyModuleState)) {
            // Example: module note with status true tells the module 1, then writes 1 under
            // ocloud_note_switch_state, then reports the change with that caller tag.
            int state = status ? 1 : 0;
            // 1、将模块变化通知到模块
            CloudSdkManager.getInstance().sendSyncSwitchState2Module(module, state);
            // 2.存储模块开关状态
            Settings.System.putInt(context.getContentResolver(), keyModuleState, state);
            // 3.上报开关变化
            CloudUtils.reportSwitchChange(context, module, "SettingsUtils_setModuleSwitchStateWithBoolean", status);

        } else {
            LogUtil2.warning("SettingsUtils", "setModuleSwitchStateWithBoolean Failed: module = " + module
                    + ", keyModuleState is empty");
        }
        LogUtil2.warning("SettingsUtils", "setModuleSwitchStateWithBoolean() module = " + module
                + ", keyModuleState = " + keyModuleState + ", switch state = "
                + Settings.System.getInt(context.getContentResolver(),
                keyModuleState, 0));

        // 4.note开关变化需要特殊处理
        if (needTrack && "note".equals(module)) {
            LogUtil2.debug("SettingsUtils", "onNoteSwitchStateChange:" + status);
            SwitchStateManager.getInstance().onNoteChanged(status ? 1 : 0);
        }
    }

    /**
     * The enter id is updated before the event is built; sendEvent then reads RuntimeEnvironment's
     * raw enter id for the empty enter_id field.
     */
    public static void reportHomepageDetail(String enterId) {
        RuntimeEnvironment.updateStatisticsEnterId(enterId);
        sendPageInExposure("homepage_detail", "homepage");
    }

    /**
     * status is "1" when dirty data exists, the opposite of the boolToStatus mapping used by the
     * login reports.
     */
    public static void reportDirtyData(Context context, boolean hasDirty, String typeId) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "has_dirty_data");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("status", hasDirty ? "1" : "0");
        param.put("type_id", typeId);
        sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * Posts an encrypted migration request for one app and returns the raw response, or null when
     * encryptPost throws CloudException. appComponent must be an AppComponentImpl, or the cast
     * throws ClassCastException. The caller receives the okhttp Response and is responsible for
     * closing it.
     */
    public static okhttp3.Response requestMigrateCloudData(AppComponent appComponent, String appName, String userDeviceSN) {
        Context context = ((AppComponentImpl) appComponent).getContext();
        Map<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
        String token = AccountUtils.getToken(CloudApplication.appContext);
        String iAppName = null;
        // Maps the module name to the name sent in the body: calendar becomes cal and calllogs
        // becomes call, the other five pass through unchanged, and any other name leaves iAppName
        // null. The URL lookup below still uses the original appName.
        if ("sms".equals(appName)) {
            iAppName = "sms";
        } else if ("bookmark".equals(appName)) {
            iAppName = "bookmark";
        } else if ("calendar".equals(appName)) {
            iAppName = "cal";
        } else if ("note".equals(appName)) {
            iAppName = "note";
        } else if ("contact".equals(appName)) {
            iAppName = "contact";
        } else if ("setting".equals(appName)) {
            iAppName = "setting";
        } else if ("calllogs".equals(appName)) {
            iAppName = "call";
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("token", token);
        obj.addProperty("appName", iAppName);
        obj.addProperty("userDeviceSN", userDeviceSN);
        String requestContent = obj.toString();
        String url = DefaultURLFactory.getInstance().get(7, 65536, appName);
        if (LogUtil2.loggable) {
            // the request content carries the account token, so it is not logged
            LogUtil2.debug("LegacySystemSupport", "requestMigrateCloudDataOnPrevSystem: [" + appName + "]"
                    + " httpUrl: " + url);
        }
        okhttp3.Response response = null;
        try {
            // A wrapped key is produced for this request and passed to encryptPost along with the
            // JSON body.
            byte[] wrappedKey = AesCipherUtils.wrapKey(context);
            response = HttpClientHelper.getInstance().encryptPost(headers, url, requestContent, wrappedKey);
        } catch (CloudException e) {
            e.printStackTrace();
        }
        // The body is passed to decryptAndStore only when response.code() is 222. A failure there is
        // logged, and the response is still returned.
        if (response != null && response.code() == 222) {
            try {
                // ResponseBody.bytes reads the whole body and closes it, so after a 222 the caller
                // cannot read the body again.
                AesCipherUtils.decryptAndStore(context, response.body().bytes());
            } catch (IOException e) {
                LogUtil2.error("LegacySystemSupport", "requestMigrateCloudDataOnPrevSystem e=" + e);
            }
        }
        return response;
    }

    /**
     * Event 20_1002_03, with the enter id sent as resource_id.
     */
    public static void reportResourceStatusWithType(String enterId, String status, String typeId) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", enterId);
        params.put("type_id", typeId);
        params.put("status", status);
        sendEvent(CloudApplication.appContext, "20", "20_1002_03", params);
    }

    /**
     * Returns the DHCP gateway in dotted form through ipFromLong, or "" when the Wi-Fi manager has
     * no DHCP info. checkNetworkType searches probe responses for this string.
     */
    public static String getGatewayIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return "";
        }
        String gateway = ipFromLong(dhcpInfo.gateway);
        LogUtil2.error("NoNetworkUtil", "gatewayIpS = " + gateway);
        return gateway;
    }

    /**
     * Calls TelephonyManager.hasIccCard(int) through reflection with a slot index;
     * checkNetworkType asks about slots 0 and 1. Any failure, such as the method not existing on
     * the device, returns false.
     */
    public static boolean hasIccCard(Context context, int index) {
        boolean result = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = telephonyManager.getClass().getMethod("hasIccCard", int.class);
            method.setAccessible(true);
            result = (Boolean) method.invoke(telephonyManager, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void reportAlarmBatterySave(String from) {
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        Context context = appComponent.getContext();
        if (context != null) {
            Map<String, String> param = new HashMap<>();
            param.put("resource_id", "alarm_battery_save");
            param.put("status", from);
            sendEvent(context, "20", "20_1009_01", param);
        }
    }

    /**
     * Boot-time exposure of the new phone guide, with status sent under value.
     */
    public static void reportNewPhoneBoot(Context context, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("exposure_type", "page_in");
        params.put("resource_id", "new_phone_broadcast_boot");
        params.put("page_id", "new_phone_turn_on_guide");
        params.put("value", status);
        sendEvent(context, "20", "20_1002_00", params);
    }

    /**
     * Starts the login flow through AccountManager with a LoginRunnable for the module and
     * preference key. It returns whether the account was logged out at call time; that value is
     * read before startLoginIfNeeded runs.
     */
    private static boolean loginWithCallback(Context context, boolean showLoading, String module, String prefKey) {
        boolean needLogin = !AccountUtils.isLogin(context);
        AccountManager.getInstance(context).startLoginIfNeeded(showLoading, new LoginRunnable(context, module, prefKey));
        return needLogin;
    }

    /**
     * Opens url with ACTION_VIEW and lets the system pick the app; a failure, such as no app
     * handling the URI, is logged and dropped.
     */
    public static void jumpToOtherAppPage(Activity activity, String url) {
        if (isActivityInvalid(activity) || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtil2.error("JumpUtils", "jumpToOtherAppPageWithScheme fail! e= " + e.getMessage());
        }
    }

    /**
     * status true is sent as "0" through boolToStatus. enter_id is preset to background, so
     * sendEvent does not fill it.
     */
    public static void reportDataCleared(Context context, boolean status, String useFunction) {
        String clearStatus = CloudUtils.boolToStatus(status);
        HashMap<String, String> params = new HashMap<>();
        params.put("exposure_type", "page_out");
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("resource_id", "resource_application_data_is_clear");
        params.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        params.put("status", clearStatus);
        params.put("enter_id", "background");
        params.put("usefunction", useFunction);
        CloudUtils.sendEvent(context, "20", "20_1001_00", params);
    }

    /**
     * Drops the event when the context is null. The map passed in is modified in place. The report
     * always goes out through CloudApplication.appContext, whatever context is passed.
     */
    private static void sendEvent(
            Context context, String appId, String eventId, Map<String, String> params) {
        if (context == null) {
            return;
        }
        // enter_id is filled only when it is missing or empty, so callers that set it keep their
        // own value.
        if (TextUtils.isEmpty(params.get("enter_id"))) {
            params.put("enter_id", RuntimeEnvironment.getRawEnterId());
        }
        // cloud_version is overwritten unconditionally, using the context passed in, even when the
        // caller already set it.
        params.put("cloud_version", CloudUtils3.getAppVersionName(context));
        StatisticsEntry.reportEvent(CloudApplication.appContext, appId, eventId, params);
    }

    /**
     * Starts className directly unless the account is logged out and showLoginDialog is true. In
     * that case login starts with a SchemeLoginRunnable that holds the class. With showLoginDialog
     * false the page opens even without a login.
     */
    public static void jumpToNativePage(
            Activity activity, Class<?> className, boolean showLoginDialog) {
        if (isActivityInvalid(activity) || className == null) {
            return;
        }
        boolean isAccountAvailable = AccountUtils.isLogin(activity);
        if (!isAccountAvailable && showLoginDialog) {
            AccountUtils.startLogin(activity, new SchemeLoginRunnable(activity, className));
        } else {
            try {
                activity.startActivity(new Intent(activity, className));
            } catch (Exception e) {
                LogUtil2.error("JumpUtils", "jumpToNativePage fail! e= " + e.getMessage());
            }
        }
    }

    /**
     * Same log_in mapping as reportUpdateAccount, under resource id cloud_login_state.
     */
    public static void reportLoginState(boolean status) {
        String loginState = boolToStatus(status);
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "cloud_login_state");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("log_in", loginState);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    public static void reportManageDetailExposure(String exposureTime) {
        sendPageOutExposure("manage_detail", "manage", exposureTime);
    }

    /**
     * Sets the back title from the extras of the intent that started the activity. A non-empty
     * string extra wins; otherwise a non-zero resource id extra is resolved. That id is looked up
     * in the parent package's resources when that extra names another package, else in the
     * activity's own resources. The up arrow is enabled first and stays on when the intent is
     * null. It is turned off again when no title is found, except in StorageSettingsActivityNew,
     * which keeps it with a single space as title.
     */
    public static void setNavigateTitle(AppCompatActivity activity, Intent intent) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (intent == null || actionBar == null) {
            LogUtil2.info("NavigateUtils", "intent or action bar is null");
            return;
        }

        boolean isStorageSetting = activity instanceof StorageSettingsActivityNew;
        String descString = null;

        // Reading extras can throw while unparcelling an intent sent by another app, so failures
        // are logged and the extra is treated as absent.
        try {
            descString = intent.getStringExtra(NAVIGATE_TITLE_STRING);
        } catch (Exception e) {
            LogUtil2.error("NavigateUtils", "setNavigateTitle get extra from intent error: " + e.getMessage());
        }

        if (TextUtils.isEmpty(descString)) {
            int id = 0;
            String parentPkg = null;
            try {
                id = intent.getIntExtra(NAVIGATE_TITLE_ID, 0);
                parentPkg = intent.getStringExtra(NAVIGATE_PARENT_PACKAGE);
            } catch (Exception e) {
                LogUtil2.error("NavigateUtils", "getContentDescriptonById get extra from intent error:" + e.getMessage());
            }

            LogUtil2.info("NavigateUtils", "getContentDescriptonById: id = " + id);
            String idString = null;
            if (id != 0) {
                if (parentPkg != null && !TextUtils.isEmpty(parentPkg)
                        && !parentPkg.equals(activity.getPackageName())) {
                    Context ctx = null;
                    try {
                        // A package that is not installed leaves ctx null, and getStringSafe then
                        // returns null, so that path yields no title.
                        ctx = activity.createPackageContext(parentPkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    idString = CloudUtils.getStringSafe(ctx, id);
                } else {
                    idString = CloudUtils.getStringSafe(activity, id);
                }
            }
            descString = idString;
        }
        LogUtil2.info("NavigateUtils", "contentDescription " + descString);
        if (!TextUtils.isEmpty(descString) || isStorageSetting) {
            ColorActionBarUtil.setBackTitle(actionBar,
                    TextUtils.isEmpty(descString) ? " " : descString);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public static void reportBackupDetailExposure() {
        sendPageInExposure("backup_detail", "backup");
    }

    /**
     * Starts className with a module extra and no login check; a failure to start is logged.
     */
    public static void jumpToModuleSwitchGuide(Activity activity, Class<?> className, String module) {
        LogUtil2.info("JumpUtils", "jumpToModuleSwitchGuide module " + module);
        if (isActivityInvalid(activity)) {
            LogUtil2.error("JumpUtils", "jumpToModuleSwitchGuide activity not active");
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setClass(activity, className);
            intent.putExtra("module", module);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error("JumpUtils", "jumpToOtherAppPageWithScheme fail! e= " + e.getMessage());
        }
    }

    /**
     * Same fields as reportTaskPoolTraverse, under resource id task_pool_add_task.
     */
    public static void reportTaskAddTask(Context context, String typeId, int type) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "task_pool_add_task");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type", Integer.toString(type));
        param.put("type_id", typeId);
        sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * Returns -1, 0, 1, 2 or 3. Airplane mode without Wi-Fi gives 0. On Wi-Fi, urlLink is probed
     * first, then a generate204 endpoint if that probe fails: -1 when either looks reachable, 2
     * when the second answers with another code from 200 to 399, and 3 otherwise. Without Wi-Fi, a
     * SIM in slot 0 or 1 gives -1 with mobile data connected and 1 without; no SIM gives 3.
     */
    public static int checkNetworkType(Context context, String urlLink) {
        if (isAirplaneMode(context) && !isWifiConnected(context)) {//No Connection
            return 0;
        }
        if (isWifiConnected(context)) {
            // probe the given url and look for a portal page
            boolean isNetworkOk = true;
            HttpURLConnection urlConnection = null;
            try {
                // Redirects are not followed, so a redirect shows as a 3xx code and body. The
                // 2-second connect and read timeouts bound each probe.
                urlConnection = (HttpURLConnection) new URL(urlLink).openConnection();
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                urlConnection.setUseCaches(false);
                // getInputStream throws IOException for codes of 400 and above, so those reach the
                // catch and count as failed.
                int responseCode = urlConnection.getResponseCode();
                String content = readStreamToString(urlConnection.getInputStream());
                String gatewayIp = getGatewayIp(context);
                DhcpInfo dhcpInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
                // When DHCP info is missing, gatewayIp and localIp are both "", and contains("")
                // is true, so any non-empty body fails the check.
                String localIp = dhcpInfo == null ? "" : ipFromLong(dhcpInfo.ipAddress);
                LogUtil2.info("NoNetworkUtil", "isNetworkOKByURI httpResponseCode =" + responseCode);
                // A non-empty body fails when it mentions the gateway or local IP, or when the
                // status is not 200. An empty body passes whatever its status; for example, an
                // empty 302 makes the method return -1.
                if (!TextUtils.isEmpty(content)
                        && (content.contains(gatewayIp) || content.contains(localIp) || responseCode != HttpURLConnection.HTTP_OK)) {
                    isNetworkOk = false;
                }
            } catch (IOException e) {
                LogUtil2.info("NoNetworkUtil", "Probably not a portal: exception " + e);
                isNetworkOk = false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            if (isNetworkOk) {
                return -1;
            }
            // fall back to a generate204 check
            int httpResponseCode = 599;
            HttpURLConnection noTalkConnection = null;
            try {
                noTalkConnection = (HttpURLConnection) new URL("https", "connectivity-check.example",
                        "/generate204").openConnection();
                noTalkConnection.setInstanceFollowRedirects(false);
                noTalkConnection.setConnectTimeout(2000);
                noTalkConnection.setReadTimeout(2000);
                noTalkConnection.setUseCaches(false);
                noTalkConnection.getInputStream();
                httpResponseCode = noTalkConnection.getResponseCode();
                // getContentLength is -1 when the length is unknown, so only an explicit zero
                // length turns a 200 into 204 here.
                if (httpResponseCode == HttpURLConnection.HTTP_OK && noTalkConnection.getContentLength() == 0) {
                    LogUtil2.info("NoNetworkUtil", "Empty 200 response interpreted as 204 response.");
                    httpResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
                // A 200 whose Connection header is exactly Keep-Alive is also rewritten to 204,
                // which makes the method return -1.
                if (httpResponseCode == HttpURLConnection.HTTP_OK
                        && noTalkConnection.getHeaderField("Connection") != null
                        && noTalkConnection.getHeaderField("Connection").equals("Keep-Alive")) {
                    LogUtil2.info("NoNetworkUtil", "response 200 Connection - Alive.");
                    httpResponseCode = HttpURLConnection.HTTP_NO_CONTENT;
                }
            } catch (IOException e) {
                LogUtil2.error("NoNetworkUtil", "Probably not a portal: exception " + e);
            } finally {
                if (noTalkConnection != null) {
                    noTalkConnection.disconnect();
                }
            }
            if (httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                return -1;
            }
            // Example: a second probe answered with 302 skips both rewrites and returns 2.
            if (httpResponseCode >= 200 && httpResponseCode <= 399) {
                return 2;
            }
            return 3;
        } else {
            boolean isSimCardUsed;
            try {
                isSimCardUsed = hasIccCard(context, 0) || hasIccCard(context, 1);
            } catch (Exception e) {
                isSimCardUsed = false;
            }
            // With a SIM present, a CONNECTED mobile network returns -1, and anything else returns
            // 1.
            if (isSimCardUsed) {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean hasMobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == State.CONNECTED;
                if (hasMobile) {
                    return -1;
                }
                return 1;
            }

        }
        // Reached only without Wi-Fi and without a SIM in slot 0 or 1.
        return 3;
    }

    /**
     * For BMP files, shows the cached thumbnail stored under "thumbnails_" plus fileType if it is
     * not recycled; otherwise ThumbnailLoadTask loads it on a background thread. Every other type
     * goes straight to the Glide loader. fileType serves both as the cache key suffix and as the
     * source passed to the loader.
     */
    public static void loadThumbnail(GlideRequestBuilder<Bitmap> loader, String fileType, ImageView view) {
        String mimeType = CloudUtils3.getMimeType(fileType);
        if (CloudUtils3.isBmpFile(mimeType)) {
            Bitmap bitmap = ImageCache.getThumbnail("thumbnails_" + fileType);
            if (bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                return;
            }
            ThumbnailLoadTask task = new ThumbnailLoadTask(fileType, loader, view);
            ThreadUtils.runInBackground(task);
        } else {
            loader.loadString(fileType).into(view);
        }
    }

    /**
     * Same fallback as buildHeaders, driven by ParamMap.forEach. A null map returns the builder
     * untouched. After an IllegalArgumentException, all pairs are re-added through the reflected
     * lenient method and replace the builder's headers.
     */
    public static okhttp3.Request.Builder buildHeadersWithCallback(okhttp3.Request.Builder builder, ParamMap paramMap) {
        if (paramMap == null) {
            return builder;
        }
        try {
            paramMap.forEach(new HeaderAdder(builder));
        } catch (IllegalArgumentException e) {
            LogUtil2.error("OkHttpRequestBuilder", " IllegalArgumentException " + e.getMessage());
            okhttp3.Headers.Builder rawOldBuilder = new okhttp3.Headers.Builder();
            try {
                Class headerClass = ReflectionCache.build().forName("com.squareup.okhttp.Headers$Builder");
                Method method = ReflectionCache.build().getDeclaredMethod(headerClass, "addLenient", String.class, String.class);
                method.setAccessible(true);
                paramMap.forEach(new ReflectiveFieldAdder(method, rawOldBuilder, paramMap));
            } catch (NoSuchMethodException | ClassNotFoundException nsme) {
                nsme.printStackTrace();
            }

            builder.headers(rawOldBuilder.build());
        }
        return builder;
    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns it as 32 lowercase hex
     * characters. The stream is opened before the digest is created, so a file that cannot be
     * opened leaves digest null and returns "". A read error after opening is printed, and the
     * digest of the bytes read so far is returned. An empty file gives the MD5 of no bytes.
     */
    public static String md5OfFile(File file) {
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            in = new FileInputStream(file);
            digest = MessageDigest.getInstance("MD5");
            while ((len = in.read(buffer, 0, 1024)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so that the file descriptor is released on every path, including
            // after a read error.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (digest != null) {
            return bytesToHex(digest.digest());
        }
        return "";
    }

    /**
     * Like openWebPage, but with a title and enter id passed through to jumpWebActivity.
     */
    public static void openWebPageWithTitle(Context context, String url, String title, String enterId) {
        jumpWebActivity(context, url, title, enterId, false);
    }

    /**
     * Returns false only when no login was needed because the account is already logged in; every
     * other path returns true. Without privacy consent, and with the guide switch off, it opens
     * CloudRouteActivity with the internal privacy action instead of logging in.
     */
    public static boolean checkCloudPrecondition(Context context, boolean showLoading, String module, String prefKey) {
        boolean isAccepted = PersistPrefUtils.hasAgreedPrivacy(context) || LoginRunnable.isGuideSwitchOn();
        LogUtil2.debug("CloudPrecondition", "handleUseCloudService module:" + module + "agree : " + isAccepted);
        if (isAccepted) {
            LogUtil2.debug("CloudPrecondition", "checkPermission module:" + module);
            // The album default applies only after consent. The privacy route below forwards
            // module as given, even when it is empty.
            if (TextUtils.isEmpty(module)) {
                module = "album";
            }
            boolean needLogin = true;
            // On the isOppoExp build, the required runtime permissions are checked first. If they
            // are granted, login starts now. Otherwise PermissionRequestActivity opens with
            // operation_login_after_granted, and needLogin stays true.
            if (RuntimeEnvironment.isOppoExp) {
                LogUtil2.debug("CloudPrecondition", "checkPermission is exp");
                if (RuntimePermissionAlert.hasRequiredPermissions(CloudApplication.appContext)) {
                    LogUtil2.debug("CloudPrecondition", "doLogin on permission agree");
                    needLogin = loginWithCallback(context, showLoading, module, prefKey);
                } else {
                    LogUtil2.debug("CloudPrecondition", "requestPermission module:" + module);
                    Intent intent = new Intent();
                    intent.putExtra("module", module);
                    intent.putExtra("extra_preference_key", prefKey);
                    intent.putExtra("extra_not_need_login", false);
                    intent.putExtra("operation_after_granted", "operation_login_after_granted");
                    // NEW_TASK is added whatever the context type, unlike the privacy route below,
                    // which adds it only for contexts that are not activities.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(context, PermissionRequestActivity.class);
                    context.startActivity(intent);
                }
            } else {
                needLogin = loginWithCallback(context, showLoading, module, prefKey);
            }
            return needLogin;
        }
        Intent intent = new Intent(context, CloudRouteActivity.class);
        intent.putExtra("module", module);
        intent.putExtra("extra_preference_key", prefKey);
        intent.setAction("com.coloros.cloud.action.SHOW_PRIVACY_INTERNAL");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogUtil2.debug("CloudPrecondition", "=== jump to CloudRoute and show privacy module:" + module);
        context.startActivity(intent);
        return true;
    }

    /**
     * Maps the module to its numeric type for reportSyncSwitch: album 1, note 2, record 3, contact
     * 4, calendar 5, bookmark 6, wifi 7. An empty or unknown module sends nothing.
     */
    public static void reportCommonSwitch(String enterId, String module, boolean status) {
        if (TextUtils.isEmpty(module)) {
            return;
        }
        String type = null;
        if ("contact".equals(module)) {
            type = "4";
        } else if ("note".equals(module)) {
            type = "2";
        } else if ("calendar".equals(module)) {
            type = "5";
        } else if ("record".equals(module)) {
            type = "3";
        } else if ("album".equals(module)) {
            type = "1";
        } else if ("bookmark".equals(module)) {
            type = "6";
        } else if ("wifi".equals(module)) {
            type = "7";
        } else {
            return;
        }
        CloudUtils.reportSyncSwitch(enterId, type, status);
    }

    public static void reportSwitchStateException(Context context, String typeId, String status) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("resource_id", "switch_state_exception");
        param.put("type_id", typeId);
        param.put("status", status);
        sendEvent(context, "20", "20_1008_01", param);
    }

    /**
     * sizeEnum is sent under usefunction, next to status and type_id.
     */
    public static void reportRecoveryDataSize(Context context, String typeId, String status, String sizeEnum) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type_id", typeId);
        param.put("status", status);
        param.put("usefunction", sizeEnum);
        param.put("resource_id", "recovery_data_size");
        sendEvent(context, "20", "20_1009_01", param);
    }

    /**
     * Runs WebUrlJumpTask on a background thread; the calling thread returns immediately.
     */
    public static void postAccountTask(Context context, boolean isLogin, String module) {
        WebUrlJumpTask runnable = new WebUrlJumpTask(isLogin, context, module);
        ThreadUtils.runInBackground(runnable);
    }

    /**
     * Reads the first row for filter ocloud_common_conf_list from the update provider and applies
     * its xml when its version is above the one stored in prefs. The stored version starts at 0,
     * so any positive provider version is applied the first time. Example: with 3 stored, provider
     * version 5 and a successful parse, 5 is stored; a failed parse keeps 3, so the same row is
     * tried next time. Any exception, such as a missing column, is logged, and the cursor is
     * closed in finally.
     */
    static void updatePreferencesConf(Context context) {
        LogUtil2.warning("RomUpdateUtils", "updatePreferencesConf");
        int versionInPrefs = PersistPrefUtils.getIntPref(context, "ocloud_rom_update_version", 0);
        String[] projection = {"version", "xml"};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://com.nearme.romupdate.provider.db/update_list"),
                    projection, "filtername=\"ocloud_common_conf_list\"", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int versionInRomUpdateDB = cursor.getInt(cursor.getColumnIndex("version"));
                LogUtil2.info("RomUpdateUtils", "versionInRomUpdateDB = " + versionInRomUpdateDB
                        + ", versionInPrefs = " + versionInPrefs);
                if (versionInPrefs < versionInRomUpdateDB
                        && parseAndApplyConfig(context, cursor.getString(cursor.getColumnIndex("xml")))) {
                    PersistPrefUtils.putIntPref(context, "ocloud_rom_update_version", versionInRomUpdateDB);
                }
            }
        } catch (Exception e) {
            LogUtil2.warning("RomUpdateUtils", "updatePreferencesConf Exception =" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens CloudSettingsActivity with the fragment args key that scrollToPreference later reads.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task forward and clears the
     * activities above it.
     */
    public static void jumpToNativePageWithArgs(Activity activity, String fragmentName) {
        if (isActivityInvalid(activity) || fragmentName == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putString(":settings:fragment_args_key", fragmentName);
            Intent intent = new Intent(activity, CloudSettingsActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error("JumpUtils", "jumpToNativePage fail! e= " + e.getMessage());
        }
    }

    /**
     * BMP files follow loadThumbnail's path, but with ShareThumbnailLoadTask. Other files go
     * straight to the loader when isUseGallery is true. Otherwise the in-memory bitmap cache is
     * tried under the item key before loading into a BitmapImageTarget for that key.
     */
    public static void loadThumbnailWithSwitch(boolean isUseGallery, GlideRequestBuilder<Bitmap> loader, String item, ImageView view) {
        String mimeType = CloudUtils3.getMimeType(item);
        if (CloudUtils3.isBmpFile(mimeType)) {
            Bitmap bitmap = ImageCache.getThumbnail("thumbnails_" + item);
            if (bitmap != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
                return;
            }
            ShareThumbnailLoadTask task = new ShareThumbnailLoadTask(item, loader, view);
            ThreadUtils.runInBackground(task);
        } else {
            if (isUseGallery) {
                loader.loadString(item).into(view);
                return;
            }
            // 从cache中获取
            Bitmap cacheBitmap = ImageCache.getBitmapCache().get(item);
            if (cacheBitmap != null) {
                LogUtil2.debug("ShareAlbumUtils", "get from cacheBitmap ");
                view.setImageBitmap(cacheBitmap);
            } else {
                loader.loadString(item).into(new BitmapImageTarget(view, item));
            }
        }
    }

    /**
     * Does nothing without a screen, view, args, a non-empty fragment args key and a matching
     * preference. The scroll task is posted to the view's message queue rather than run now. It is
     * told whether the target is a NearPreferenceCategory and is given the color value as is.
     */
    public static void scrollToPreference(PreferenceScreen screen, RecyclerView view, Bundle args) {
        if (screen == null || view == null || args == null) {
            return;
        }
        String preferenceName = args.getString(":settings:fragment_args_key");
        if (TextUtils.isEmpty(preferenceName)) {
            return;
        }
        Preference preference = screen.findPreference(preferenceName);
        if (preference != null) {
            boolean result = preference instanceof NearPreferenceCategory;
            int color = -1776412;
            view.post(new PreferenceScrollTask(view, preferenceName, color, result));
        }
    }

    /**
     * Event 20_1004_00, with the resource type sent under type.
     */
    public static void reportResourceStatus(String enterId, String pageId, String status, String resourceType) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", enterId);
        params.put("page_id", pageId);
        params.put("status", status);
        params.put("type", resourceType);
        sendEvent(CloudApplication.appContext, "20", "20_1004_00", params);
    }

    /**
     * Two lowercase hex digits per byte, for input of any length. The 0xff mask turns byte -1 into
     * 255, printed ff, and values under 16 get a leading 0, so 10 becomes 0a.
     */
    private static String bytesToHex(byte[] md5Bytes) {
        StringBuffer hexValue = new StringBuffer("");
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * action is a URL here. When logged out with showLoginDialog true, login starts with a
     * SchemeLoginRunnable carrying the class, isJumpH5 and action; otherwise the URL opens at
     * once. Both branches below reach jumpWebActivity with an empty title, no enter id and no
     * license flag. className is used only on the login path, but it must still be non-null.
     */
    public static void jumpToNativePageWithLogin(
            Activity activity, Class<?> className, boolean showLoginDialog, String action, boolean isJumpH5) {
        if (isActivityInvalid(activity) || className == null || TextUtils.isEmpty(action)) {
            return;
        }
        boolean isAccountAvailable = AccountUtils.isLogin(activity);
        if (!isAccountAvailable && showLoginDialog) {
            AccountUtils.startLogin(activity, new SchemeLoginRunnable(activity, className, true, isJumpH5, action));
        } else {
            if (isJumpH5) {
                openWebPageWithTitle(activity, action, "", null);
            } else {
                openWebPage(activity, action, "");
            }
        }
    }

    /**
     * Appends a ToastInputFilter after the existing filters, which keep their order and still run.
     * For example, two filters become an array of three, with the new one at index 2.
     */
    public static void addInputFilter(EditText editText, Toast toast) {
        ToastInputFilter filter = new ToastInputFilter(toast);
        InputFilter[] filters = editText.getFilters();
        InputFilter[] filterNew = null;
        int length;
        if (filters == null) {
            filterNew = new InputFilter[1];
            length = 0;
        } else {
            length = filters.length;
            filterNew = new InputFilter[length + 1];
        }
        System.arraycopy(filters, 0, filterNew, 0, length);
        filterNew[length] = filter;
        editText.setFilters(filterNew);
    }

    /**
     * ORs the light status bar flag into the current visibility, keeping flags already set, and
     * lets the window draw the system bar backgrounds.
     */
    public static void setFullScreenFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                window.getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Replaces the whole system UI visibility with layout-fullscreen and layout-stable so content
     * lays out behind the status bar, then makes that bar transparent. setStatusBarColor takes
     * effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, hence the first call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setModuleSwitchStateWithInt(
            Context context, String module, int status, boolean needTrack) {
        // Accepts status 0, 1 or 2 and returns silently otherwise. Any module is told the new
        // state, but only note has a settings key, so only note is stored and reported, through
        // ModuleSwitchTask on a background thread. Unlike setModuleSwitchState, the module is
        // notified before the key check.
        if (status > 2 || status < 0) {
            return;
        }
        String keyModuleState = "";
        if ("note".equals(module)) {
            keyModuleState = "ocloud_note_switch_state";
        }
        // 1、将模块变化通知到模块
        CloudSdkManager.getInstance().sendSyncSwitchState2Module(module, status);
        // 2.存储模块开关状态
        if (!TextUtils.isEmpty(keyModuleState)) {
            Settings.System.putInt(context.getContentResolver(), keyModuleState, status);
            // 3.上报开关变化
            ModuleSwitchTask task = new ModuleSwitchTask(module, status);
            ThreadUtils.runInBackground(task);
        } else {
            LogUtil2.warning("SettingsUtils", "setModuleSwitchStateWithInt Failed: module = " + module
                    + ", keyModuleState is empty");
        }
        LogUtil2.warning("SettingsUtils", "setModuleSwitchStateWithInt() module = " + module
                + ", keyModuleState = " + keyModuleState + ", switch state = "
                + Settings.System.getInt(context.getContentResolver(),
                keyModuleState, 0));
        // 4.note开关变化需要特殊处理
        if (needTrack && "note".equals(module)) {
            LogUtil2.debug("SettingsUtils", "onNoteSwitchStateChange:" + status);
            SwitchStateManager.getInstance().onNoteChanged(status);
        }
    }

    /**
     * Starts an intent limited to pkgName with the given action. extra, when present, is a JSON
     * array of objects with key, type and value. For example,
     * [{"key":"n","type":"int","value":"3"}] puts int 3 under n, and the raw JSON is also put
     * under extra.
     */
    public static void jumpToOtherAppPageWithAction(
            Activity activity, String action, String pkgName, @Nullable String extra) {
        if (isActivityInvalid(activity)
                || TextUtils.isEmpty(action)
                || TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(extra)) {
                List<IntentExtraInfo> listType = new ArrayList<>();
                // The whole array is parsed first, so malformed JSON throws before any extra is
                // set, and nothing is started.
                JSONArray jsonArray = new JSONArray(extra);
                for (int i = 0; i < jsonArray.length(); i++) {
                    IntentExtraInfo typeBean = new IntentExtraInfo();
                    JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                    String key = jsonObj.optString("key");
                    typeBean.setKey(key);
                    String type = jsonObj.optString("type");
                    typeBean.setType(type);
                    String value = jsonObj.optString("value");
                    typeBean.setValue(value);
                    listType.add(typeBean);
                }
                for (IntentExtraInfo typeInfo : listType) {
                    // Conversion stops at the first entry with an empty type; later entries are
                    // ignored even when they are typed.
                    if (TextUtils.isEmpty(typeInfo.getType())) {
                        break;
                    }
                    // Types other than the five listed add nothing. A value that does not parse,
                    // such as abc for int, throws, and the launch is skipped.
                    switch (typeInfo.getType()) {
                        case "int":
                            intent.putExtra(typeInfo.getKey(), Integer.valueOf(typeInfo.getValue()));
                            break;
                        case "boolean":
                            intent.putExtra(typeInfo.getKey(), Boolean.valueOf(typeInfo.getValue()));
                            break;
                        case "float":
                            intent.putExtra(typeInfo.getKey(), Float.valueOf(typeInfo.getValue()));
                            break;
                        case "long":
                            intent.putExtra(typeInfo.getKey(), Long.valueOf(typeInfo.getValue()));
                            break;
                        case "String":
                            intent.putExtra(typeInfo.getKey(), typeInfo.getValue());
                            break;
                    }
                }
                intent.putExtra("extra", extra);
            }
            intent.setPackage(pkgName);
            intent.setAction(action);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil2.error("JumpUtils", "jumpToOtherAppPageWithAction fail! e= " + e.getMessage());
        }
    }

    /**
     * reason is sent under status as a number, and the login flag under log_in through
     * boolToStatus.
     */
    public static void reportAccountStateMonitor(boolean status, int reason) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "account_state_broadcast_monitor");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("status", String.valueOf(reason));
        param.put("log_in", boolToStatus(status));
        sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    public static void reportBackupResult(String typeId, String status) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "backup_result");
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("type_id", typeId);
        param.put("status", status);
        CloudUtils.sendEvent(CloudApplication.appContext, "20", "20_1001_03", param);
    }

    /**
     * For note, returns the stored settings value, or 0 when unset. For contact, returns 1 or 0
     * from the agent auto-sync pref. For album, while gallery sync is open, returns 1 when mobile
     * data sync is off and 2 when it is on. Everything else returns 0.
     */
    public static int getBigFileAutoSyncState(Context context, String module) {
        int switchState = 0;
        if ("note".equals(module)) {
            String keyModuleState = "ocloud_note_switch_state";
            if (!TextUtils.isEmpty(keyModuleState)) {
                switchState = Settings.System.getInt(
                        context.getContentResolver(), keyModuleState, 0);
            }

            LogUtil2.warning("SettingsUtils", "getBigFileAutoSyncModuleSwitchState() module = " + module
                    + ", keyModuleState = " + keyModuleState + ", switch state = " + switchState);
        } else if ("contact".equals(module)) {
            switchState = PrefUtils.isAgentAutoSyncEnabled(context, module) ? 1 : 0;
        } else if ("album".equals(module)
                && RuntimeEnvironment.isGallerySyncOpen()) {
            switchState = !PrefUtils.isGalleryGprsSyncEnabled(context)
                    ? 1
                    : 2;
        }
        return switchState;
    }

    /**
     * Requires a login. Logged-out users go through a SchemeLoginRunnable for className, and
     * logged-in users start it directly with the fromSign extra.
     */
    public static void jumpToBackup(Activity activity, Class<?> className, String fromSign) {
        if (isActivityInvalid(activity) || className == null) {
            return;
        }
        boolean isAccountAvailable = AccountUtils.isLogin(activity);
        if (!isAccountAvailable) {
            AccountUtils.startLogin(activity, new SchemeLoginRunnable(activity, className));
        } else {
            try {
                Intent intent = new Intent();
                intent.setClass(activity, className);
                intent.putExtra("fromSign", fromSign);
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtil2.error("JumpUtils", "jumpToBackup fail! e= " + e.getMessage());
            }
        }
    }

    /**
     * status true sends "1" here, unlike boolToStatus. A null or empty enterId is replaced by
     * sendEvent.
     */
    public static void reportSyncSwitch(
            String enterId, String typeId, boolean status) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", "sync_switch");
        params.put("page_id", "homepage");
        if (status) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
        }
        params.put("type", typeId);
        params.put("enter_id", enterId);
        sendEvent(CloudApplication.appContext, "30", "30_0000_00", params);
    }

    /**
     * Writes 1 or 0 under the key that isFirstLoginAndUnsync reads; a null context is ignored.
     */
    public static void setFirstLoginAndUnsync(Context context, boolean isFirstLoginAndUnsync) {
        if (context == null) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(), "key_first_login_and_un_sync", isFirstLoginAndUnsync ? 1 : 0);
    }

    /**
     * Only reports the wake: from goes under status, reason under type and intervalTime under
     * exposure_time.
     */
    public static void wakeAlarm(String from, String reason, String intervalTime) {
        AppComponentImpl appComponent = AppComponentImpl.getInstance();
        Context context = appComponent.getContext();
        if (context != null) {
            Map<String, String> param = new HashMap<>();
            param.put("status", from);
            param.put("type", reason);
            param.put("resource_id", "wake_alarm");
            param.put("exposure_time", intervalTime);
            sendEvent(context, "20", "20_1009_01", param);
        }
    }

    public static void reportTaskExecute(Context context, String typeId, int type) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "task_execute");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type", Integer.toString(type));
        param.put("type_id", typeId);
        sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * count is sent under status as a decimal string, and resource under type.
     */
    public static void reportDirtyDataFetch(Context context, int count, String typeId, String resource) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "get_dirty_data");
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("status", "" + count);
        param.put("type", resource);
        param.put("type_id", typeId);
        sendEvent(context, "20", "20_1001_03", param);
    }

    /**
     * Cancels by id; the ids posted in this class are 100, 101 and 102.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager mgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(id);
    }

    /**
     * log_in is "0" when the account is available. account_version takes the version of
     * com.oppo.usercenter when that lookup, made with the passed context, is non-empty, else the
     * version of com.heytap.usercenter. time is put twice, and the second value is kept.
     */
    public static void reportSyncSwitchStatus(Context context, String module, boolean status, boolean isAccountAvailable) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("resource_id", "sync_switch_status");
        param.put("page_id", "homepage");
        param.put("status", status ? "1" : "0");
        param.put("type_id", module);
        param.put("log_in", isAccountAvailable ? "0" : "1");
        param.put("account_version",
                CloudUtils3.getPackageVersionName(context, "com.oppo.usercenter").equals("")
                        ? CloudUtils3.getPackageVersionName(CloudApplication.appContext,
                        "com.heytap.usercenter")
                        : CloudUtils3.getPackageVersionName(CloudApplication.appContext,
                        "com.oppo.usercenter"));
        param.put("cloud_version", CloudUtils3.getAppVersionName(CloudApplication.appContext));
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("enter_id", "background");
        sendEvent(CloudApplication.appContext, "30", "30_0000_03", param);
    }

    /**
     * Reads the stream as UTF-8 lines and appends \n after each, so "a\r\nb" becomes "a\nb\n". An
     * IOException while reading is printed, and the text read so far is returned. The stream
     * passed in is closed in finally, and only that close can throw to the caller.
     */
    public static String readStreamToString(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new BufferedInputStream(
                new BufferedInputStream(inputStream)), StandardCharsets.UTF_8));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return buffer.toString();
    }

    /**
     * Formats the low 32 bits as dotted IPv4, least significant byte first: 0x0101A8C0 gives
     * 192.168.1.1.
     */
    public static String ipFromLong(long longIp) {
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((int) (longIp & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((longIp >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((longIp >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((longIp >> 24) & 0xff)));
        return sb.toString();
    }

    /**
     * setModuleSwitchState calls this with the module as type_id and a caller tag as usefunction;
     * status true is sent as "1".
     */
    public static void reportSwitchChange(Context context, String typeId, String useFunction, boolean status) {
        Map<String, String> param = new HashMap<>();
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("cloud_version", CloudUtils3.getAppVersionName(context));
        param.put("type_id", typeId);
        param.put("usefunction", useFunction);
        param.put("status", status ? "1" : "0");
        param.put("resource_id", "switch_change");
        CloudUtils.sendEvent(context, "20", "20_1009_01", param);
    }

    /**
     * A page_in or page_out exposure chosen by isEnter, without exposure_time.
     */
    public static void showPopupDetail(Context context, String guideType, boolean isEnter) {
        Map<String, String> params = new HashMap<>();
        params.put("resource_id", "pop-up_windows_detail");
        params.put("page_id", "homepage");
        params.put("picture_id", guideType);
        if (isEnter) {
            params.put("exposure_type", "page_in");
        } else {
            params.put("exposure_type", "page_out");
        }
        sendEvent(context, "20", "20_2001_15", params);
    }

    /**
     * Maps true to "0" and false to "1". The login and data-clear reports use it, so log_in "0"
     * goes with a true status.
     */
    public static String boolToStatus(boolean status) {
        return status ? "0" : "1";
    }
}
