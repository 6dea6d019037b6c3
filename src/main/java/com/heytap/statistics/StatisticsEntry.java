package com.heytap.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.heytap.statistics.config.StatisticsConfig;
import com.heytap.statistics.config.SwitchConfig;
import com.heytap.statistics.db.PreferenceStore;
import com.heytap.statistics.event.BaseEvent;
import com.heytap.statistics.helper.AppContextProvider;
import com.heytap.statistics.helper.SafeJsonReader;
import com.heytap.statistics.helper.TaskExecutor;
import com.heytap.statistics.strategy.UploadManager;
import com.heytap.statistics.util.AppUtil;
import com.heytap.statistics.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics Interface
 */
public class StatisticsEntry {

    /**
     * Accepts 1 to 64 characters, each a letter, digit, underscore or hyphen. The anchors make the
     * whole string match, so "app_01" passes but "app 01" and "" do not.
     */
    private static final Pattern IDENTIFIER_PATTERN = Pattern
            .compile("^[a-zA-Z0-9\\_\\-]{1,64}$");

    /**
     * This is a lazily built cache of the multi-app channel map. Once set, it is never reread from
     * preferences, so later changes to "multi_app_channel" are not seen by getChannel.
     */
    private static SafeJsonReader multiChannel;

    private static PageVisitRecorder tracker = new PageVisitRecorder();

    /**
     * Initializes the Statistics SDK.
     *
     * @param context The context.
     * @param config  The configuration.
     */
    public static void initStatistics(Context context, StatisticsConfig config) {
        if (context == null) {
            Logger.error("NearMeStatistics", "initStatistics: the context is null!!!");
            return;
        }

        // The application context outlives any activity, and the Application cast below depends on
        // this being the application context.
        context = context.getApplicationContext();
        AppContextProvider.init(context);

        Application appContext = (Application) context;
        // Callbacks are registered before the config is looked at, so session tracking runs even
        // when config is null.
        appContext.registerActivityLifecycleCallbacks(StatisticsLifecycleCallbacks.getInstance());

        // A null config leaves SwitchConfig at its static defaults: switchOn false and ctaPassed
        // true. Uploads then stay off.
        if (config != null) {
            config.apply(context);
        }
    }

    /**
     * Pause a session.
     *
     * @param context The context.
     */
    static void pauseSession(Context context) {
        tracker.recordPause(context);
    }

    /**
     * Resume a session.
     *
     * @param context The context.
     */
    static void resumeSession(Context context) {
        tracker.recordResume(context);
    }

    /**
     * Remove the saved account id.
     *
     * @param context The context.
     */
    public static void removeSsoid(Context context) {
        Logger.info("NearMeStatistics", "remove ssoid");
        // "0" is the stored value for no account, the same value setSsoid falls back to.
        PreferenceStore.setSsoid(context, "0");
    }


    /**
     * Uploads all stored records if statistics are switched on and the CTA check passed.
     *
     * @param context The context.
     */
    public static void startStatistics(Context context) {
        Logger.debug("NearMeStatistics", "isSwitchOn = %s; isCtaCheckPass = %s",
                SwitchConfig.switchOn, SwitchConfig.ctaPassed);
        // Both flags must be true. With switchOn defaulting to false, nothing uploads until a
        // config turns it on.
        if (SwitchConfig.switchOn && SwitchConfig.ctaPassed) {
            UploadManager.uploadAllRecordNow(context);
            // Counts are reset once the upload call returns, and only on the branch that uploads.
            UploadManager.resetRecordStatCounts();
        }
    }

    /**
     * Upload the pending real-time records.
     *
     * @param context The context.
     */
    public static void uploadPending(Context context) {
        if (SwitchConfig.switchOn && SwitchConfig.ctaPassed) {
            UploadManager.uploadRealTimeRecordNow(context);
        }
    }

    /**
     * This method allows you to track the events. You can attach parameters to an event and report
     * to the server.
     *
     * @param context    The context.
     * @param eventID    Event id.
     * @param eventLabel Event label.
     * @param entries    The events entries.
     */
    public static void reportEvent(Context context, String eventID, String eventLabel,
            Map<String, String> entries) {
        // The app id is read on the caller's thread; the record itself is built and stored later
        // on the executor.
        int appId = AppUtil.getAppId(context);
        TaskExecutor.execute(
                new EventRecordTask(eventID, eventLabel, appId, context, entries));
    }

    /**
     * This method allows you to track the common events.
     *
     * @param context The context.
     * @param appId   The app id.
     * @param body    The events entries.
     */
    public static void submitEvent(Context context, int appId, BaseEvent body) {
        TaskExecutor.execute(new BaseEventTask(body, appId, context));
    }

    /**
     * Manually binds the ssoid.
     *
     * @param context The context.
     * @param ssoid   The account id.
     */
    public static void setSsoid(Context context, String ssoid) {
        Logger.info("NearMeStatistics", "setSsoid ssoid is %s", ssoid);
        // Empty input, null and the literal text "null" all store "0", the same as removeSsoid.
        if ((TextUtils.isEmpty(ssoid)) || ("null".equals(ssoid))) {
            ssoid = "0";
        }
        // Storage errors are logged and swallowed, so callers never see an exception from here.
        try {
            PreferenceStore.setSsoid(context, ssoid);
        } catch (Exception e) {
            Logger.logException("NearMeStatistics", e);
        }
    }

    public static void installExceptionHandler(Context context) {
        StatExceptionHandler.getInstance(context).install();
    }


    /**
     * This sets a process-wide flag. It gates every later startStatistics and uploadPending call
     * until changed again, including by StatisticsConfig.apply.
     */
    public static void setCtaCheckPassed(boolean ctaCheckPassed) {
        SwitchConfig.ctaPassed = ctaCheckPassed;
    }

    /**
     * Returns the channel for appId. It returns "" for a null context, and "1" whenever nothing
     * better is found.
     */
    public static String getChannel(Context context, int appId) {
        if (context == null) {
            return "";
        }

        String tag = "1";
        int appIdNearMeShare = AppUtil.getAppId(context);
        // Own app: stored channel, falling back to the bundled Base64 "channel" asset
        if (appIdNearMeShare == appId) {
            String channelStr = PreferenceStore.getChannel(context);
            // "_channel_default" means no channel has been resolved yet. The value found below is
            // stored, so the asset is read at most until a value is persisted.
            if (channelStr.equals("_channel_default")) {
                ByteArrayOutputStream byteArrayOutputStream = null;
                InputStream open = null;
                // A missing asset or bad Base64 lands in the empty catch, leaving tag at "1". That
                // fallback is then stored, so later calls no longer retry the asset.
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    open = context.getAssets().open("channel");
                    if (open != null) {
                        // The whole asset is read in 256-byte chunks before decoding, because
                        // Base64 must be decoded as one block.
                        byte[] buffer = new byte[256];
                        int readLength;
                        while ((readLength = open.read(buffer)) != -1) {
                            byteArrayOutputStream.write(buffer, 0, readLength);
                            byteArrayOutputStream.flush();
                        }
                        byte[] decode = Base64.decode(byteArrayOutputStream.toByteArray(),
                                Base64.DEFAULT);
                        // trim drops surrounding whitespace and line breaks left in the decoded
                        // text.
                        channelStr = new String(decode).trim();
                    }

                    // An empty decoded result keeps the fallback "1".
                    if (!TextUtils.isEmpty(channelStr)) {
                        tag = channelStr;
                    }
                } catch (Exception e) {
                } finally {
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (open != null) {
                        try {
                            open.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // The fallback "1" is persisted too, the same as a real channel.
                channelStr = tag;
                PreferenceStore.setChannel(context, channelStr);
            }
            return channelStr;
        }
        // Other apps: channel from the stored multi-app channel map
        if (multiChannel == null) {
            String multiAppChannel = PreferenceStore
                    .getString(context, "multi_app_channel", null);
            // Malformed JSON leaves multiChannel null, so the empty map below is used instead.
            if (multiAppChannel != null) {
                try {
                    SafeJsonReader safeJsonReader = SafeJsonReader.wrap(new JSONObject(multiAppChannel));
                    multiChannel = safeJsonReader;
                } catch (JSONException ignored) {
                }
            }

            // With an empty map cached, every other app id resolves to "1" for the life of the
            // process.
            if (multiChannel == null) {
                SafeJsonReader safeJsonReader = SafeJsonReader.wrap(new JSONObject());
                multiChannel = safeJsonReader;
            }
        }
        // Keys are decimal app ids, so appId 20 looks up the key "20".
        String channel = multiChannel.getString(String.valueOf(appId));

        return channel == null ? tag : channel;
    }
}
