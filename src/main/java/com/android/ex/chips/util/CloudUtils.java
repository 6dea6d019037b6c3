/*
 * Static helpers for a cloud sync app. They cover cursor column reads, file and directory cleanup,
 * network state checks, sync preconditions (battery, storage, permissions, smart switch), one-shot
 * alarms, statistics reporting, Gson conversion and reflection calls. The HTTP helpers share one
 * shape: build headers, pick a URL from DefaultURLFactory, post a JSON body, then either parse the
 * reply with parseResponse and close it, or hand the raw okhttp Response to the caller, who must
 * close it. Several request helpers retry once when the server answers status 222, after passing
 * that body to AesCipherUtils.decryptAndStore. DeveloperRuntime flags short-circuit many of the
 * condition checks, and several helpers use CloudApplication.appContext instead of a passed
 * context.
 */
package com.android.ex.chips.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.coloros.cloud.AppComponent;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.R;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.SyncAlarmManager;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.cover.CoverPrefUtils;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.directoryconfig.HasNewResult;
import com.coloros.cloud.error.CloudException;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.glide.CloudRequestManager;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.protocol.HttpClientHelper;
import com.coloros.cloud.protocol.devicemanager.DeleteUserDeviceResponse;
import com.coloros.cloud.protocol.devicemanager.GetUserDeviceResponse;
import com.coloros.cloud.protocol.devicemanager.RecoveryUserDeviceResponse;
import com.coloros.cloud.protocol.ocr.GetDictionarySecretKeyProtocol;
import com.coloros.cloud.protocol.ocr.GetDictionaryUrlProtocol;
import com.coloros.cloud.protocol.ocr.GetSceneAndOcrDataProtocol;
import com.coloros.cloud.protocol.space.PartRetreatFamilyShareResponse;
import com.coloros.cloud.protocol.space.SpaceDetailResponse;
import com.coloros.cloud.protocol.sync.QueryDeviceHasBackupDataResponse;
import com.coloros.cloud.push.CloudMessage;
import com.coloros.cloud.push.PushHelper;
import com.coloros.cloud.space.ApplySpaceResult;
import com.coloros.cloud.status.MetaDataNotify;
import com.coloros.cloud.switchtasks.CloudSdkManager;
import com.coloros.cloud.util.AesCipherUtils;
import com.coloros.cloud.util.BatteryStatusUtil;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;
import com.coloros.cloud.util.VersionUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nearme.clouddisk.util.CloudDiskUtil;
import com.oppo.ocloud.album.cluster.ClusterAlarmManager;
import com.oppo.ocloud.album.cluster.ClusterManager;
import com.oppo.statistics.NearMeStatistics;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.Response;

/**
 * 该类组装所有的静态方法
 */
public final class CloudUtils {

    /**
     * 比较两个集合是否相等(同一对象,或个数相同且equals)
     */
    public static <T1, T2> boolean areCollectionsEqual(
            Collection<T1> c1, Collection<T2> c2) {
        // The identity test comes first, so two nulls or the same instance give true. Otherwise
        // both must be non-null and the same size before equals runs. The size test is only a
        // shortcut and equals decides. Under the List and Set contracts, a List never equals a Set
        // even when both hold the same items.
        return c1 == c2 || (
                   c1 != null
                   && c2 != null
                   && c1.size() == c2.size()
                   && c1.equals(c2)
               );
    }

    /**
     * 获取Cursor指定列的String值
     */
    public static String getStringColumn(@NonNull Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a column name the cursor does not have, so a missing
        // column gives null instead of an exception.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    /**
     * Reads a long by column name. A missing column (index -1) returns 0, which callers cannot
     * tell apart from a stored 0.
     */
    public static long getLongColumn(@NonNull Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return 0l;
        }
        return cursor.getLong(columnIndex);
    }

    /**
     * 获取Cursor指定列的Integer值
     */
    public static int getIntColumn(@NonNull Cursor cursor, String columnName) {
        // Follows the same missing-column rule as getLongColumn: index -1 returns 0 rather than
        // throwing.
        int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex < 0) {
            return 0;
        }
        return cursor.getInt(columnIndex);
    }

    /**
     * 获取顶部界面的全屏状态
     */
    public static boolean isTopScreenFullscreen(Context context) {
        // The result defaults to false. Only devices whose Build.BRAND matches one of the two
        // brand strings (ignoring case) try the lookup; every other device returns false without
        // touching the status bar service.
        boolean result = false;
        if (null == context) {
            LogUtil2.error("InvokeUniqueMethodUtils", "getBooleanInvokeMethod failed. param exception. return default = " + result);
            return result;
        }
        // getTopIsFullscreen is found by reflection on the status bar service at runtime. Any
        // failure is caught and logged and leaves result false: a missing service, a missing
        // method, or a null return that fails unboxing. The finally block logs the final value on
        // both paths.
        if ("OPPO".equalsIgnoreCase(getDeviceBrand()) || "REALME".equalsIgnoreCase(getDeviceBrand())) {
            try {
                StatusBarManager manager = (StatusBarManager) context.getSystemService("statusbar");
                Method getTopIsFullscreenMethod = manager.getClass().getMethod("getTopIsFullscreen");
                getTopIsFullscreenMethod.setAccessible(true);
                result = (Boolean) getTopIsFullscreenMethod.invoke(manager);
            } catch (Exception e) {
                Log.d("InvokeUniqueMethodUtils", "ex : " + e.getMessage());
            } finally {
                Log.d("InvokeUniqueMethodUtils", "getTopScreenIsFull= " + result);
            }
        }
        return result;
    }

    /**
     * 递归删除文件以及文件夹
     * @param path 要删除的文件夹根路径,若是文件则直接删除,若是文件夹则递归删除
     */
    public static void deleteRecursively(String path) {
        // Delegates to the File overload. The path is not null-checked here, so a null path makes
        // the File constructor throw NullPointerException.
        deleteRecursively(new File(path));
    }

    /**
     * Makes sure dstPath names a directory. A null path does nothing, a missing path is created
     * with mkdirs, and an existing directory is left alone. The method returns nothing, so callers
     * that need the directory must check its existence themselves.
     */
    public static void ensureDirectory(String dstPath) {
        if (dstPath == null) {
            return;
        }
        File dstDir = new File(dstPath);
        if (dstDir.exists()) {
            // When a regular file occupies the path, it is first moved aside by renaming it to the
            // path followed by the current millisecond value, e.g. "dir" becomes "dir" plus
            // digits. The directory is then created at the freed path.
            if (!dstDir.isDirectory()) {
                LogUtil2.debug("FileUtils", " ensureDirectory " + dstPath + " is actually a normal file! ");
                //rename
                File newDstFile = new File(dstPath + System.currentTimeMillis());
                boolean renameResult = dstDir.renameTo(newDstFile);
                if (renameResult) {
                    //rename successfully, try to mkdirs
                    dstDir.mkdirs();
                } else {
                    LogUtil2.debug("FileUtils", " ensureDirectory " + dstPath + " is actually a normal file and rename failed! ");
                    // The file is deleted only when renaming fails. If deleting also fails, the
                    // path stays a plain file and no directory is created.
                    boolean deleteResult = dstDir.delete();
                    //delete successfully, try to mkdirs
                    if (deleteResult) {
                        dstDir.mkdirs();
                    } else {
                        LogUtil2.debug("FileUtils", " ensureDirectory " + dstPath + " is actually a normal file and delete failed! ");
                    }
                }
            }
        } else {
            dstDir.mkdirs();
        }
    }

    /**
     * 判断网络状态
     */
    public static boolean isNetworkConnected(Context context) {
        // 开发者模式下模拟无网络
        if (DeveloperRuntime.mockNoConnect) {
            LogUtil2.error("NetworkUtil", "DeveloperRuntime.mockNoConnect = true");
            return false;
        }
        // Returns true only when an active network exists, reports isConnected, and has state
        // CONNECTED. Any exception from the service lookup or the info query is logged and treated
        // as offline.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                        LogUtil2.debug("NetworkUtil", "isNetworkConnected true");
                        return true;
                    }
                } else {
                    LogUtil2.warning("NetworkUtil", " networkInfo is null");
                }
            }
        } catch (Exception e) {
            LogUtil2.error("NetworkUtil", "isNetworkConnected exception");
        }
        return false;
    }

    /**
     * 是否有可用的网络
     */
    public static boolean hasConnectedNetwork(Context context) {
        // 开发者模式下模拟无网络
        if (DeveloperRuntime.mockNoConnect) {
            LogUtil2.error("NetworkUtil", "DeveloperRuntime.mockNoConnect = true");
            return false;
        }
        // Uses the same result rules as isNetworkConnected, with the null-manager case folded into
        // a null network info. Unlike isNetworkConnected, it does not log when the info is
        // missing.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = null;
            if (connectivityManager != null) {
                activeNetInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                    LogUtil2.debug("NetworkUtil", "isNetworkConnected true");
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil2.error("NetworkUtil", "isNetworkConnected exception");
        }
        return false;
    }

    /**
     * 判断当前处于wifi网络
     */
    public static boolean isWlanNetwork(Context context) {
        // A null context returns false up front. Otherwise the answer depends on getNetworkType
        // returning 2, which it does for a connected network whose type name is WIFI.
        if (null == context) {
            LogUtil2.error("NetworkUtil", "isWlanNetwork,context is null.return it.");
            return false;
        }
        int type = getNetworkType(context);
        return 2 == type;
    }

    /**
     * 设置云相册聚类定时器
     */
    public static void setClusterAlarm() {
        // The alarm intent comes from ClusterAlarmManager. With request code 0 and
        // FLAG_UPDATE_CURRENT, repeated calls reuse one matching PendingIntent and only refresh
        // its extras.
        Intent intent = ClusterAlarmManager.getAlarmIntent();
        PendingIntent senderPending = PendingIntent.getBroadcast(CloudApplication.appContext,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 一分钟后触发
        long alarmTime = System.currentTimeMillis() + 60 * 1000;
        AlarmManager am = (AlarmManager) CloudApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first clears any alarm already set for this PendingIntent, so one cluster
        // alarm is outstanding. A one-shot RTC_WAKEUP alarm then fires about a minute later and
        // can wake the device; on newer Android, set is inexact and may be delayed. The toast
        // shows the scheduled millis on screen.
        am.cancel(senderPending);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, senderPending);
        String tips = "setAlarmCluster ClusterAlarmReceiver! alarmTime = " + alarmTime;
        LogUtil2.debug("DevAlarmHelper", tips);
        CloudUtils2.showLongToast(CloudApplication.appContext, tips);
    }

    /**
     * 根据云相册的状态,启动聚类模块
     * @param pushOption 推送类型
     */
    public static void startCluster(String pushOption) {
        // Four guards run in order and each returns silently: empty option, no logged-in account,
        // gallery sync off, no connected network. Only the two exact option strings below trigger
        // anything. Any other value passes the guards and then does nothing.
        if (TextUtils.isEmpty(pushOption)) {
            return;
        }
        LogUtil2.debug("ClusterActivity", "startCluster pushOption->" + pushOption);
        if (!AccountUtils.isLogin(CloudApplication.appContext)) {
            LogUtil2.debug("ClusterActivity", "isLogin == false, do nothing.");
            return;
        }
        if (!RuntimeEnvironment.isGallerySyncOpen()) {
            LogUtil2.debug("ClusterActivity", "isGalleryBackup == false, do nothing.");
            return;
        }
        if (!hasConnectedNetwork(CloudApplication.appContext)) {
            LogUtil2.debug("ClusterActivity", "isNetworkConnected == false, do nothing.");
            return;
        }
        if ("cluster_start".equals(pushOption)) {
            //push 被动触发聚类
            ClusterManager.getInstance().sendTriggerClusterBroadcastBegin("push");
        } else if ("cluster_finish".equals(pushOption)) {
            //push 被动触发查询聚类结果
            ClusterManager.getInstance().sendGetClusterResultBroadcastBegin("push");
        }
    }

    /**
     * 依次使用各解析器读取图片类型,每次读取后重置流
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(
            @NonNull final List<ImageHeaderParser> parsers, @Nullable final InputStream is,
            @NonNull final ArrayPool byteArrayPool) throws IOException {
        // A null stream returns UNKNOWN without calling any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream wrapped;
        // Parsers must rewind between attempts, so a stream without mark support is wrapped in
        // Glide's RecyclableBufferedInputStream, backed by the shared ArrayPool. The mark limit
        // set next bounds how far a parser can read while reset stays valid. The wrapper is not
        // closed here; the caller still owns is.
        if (!is.markSupported()) {
            wrapped = new RecyclableBufferedInputStream(is, byteArrayPool);
        } else {
            wrapped = is;
        }
        // 标记 5MB 以便读取后重置
        wrapped.mark(5242880);
        final int size = parsers.size();
        // Parsers are tried in list order and the first non-UNKNOWN answer wins. The finally block
        // rewinds after every attempt, the successful one included, so the caller gets the stream
        // back at the mark. Example: with parsers [A, B], where A returns UNKNOWN and B returns
        // JPEG, the stream is reset twice and JPEG is returned. An empty parser list returns
        // UNKNOWN.
        for (int i = 0; i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            try {
                final ImageHeaderParser.ImageType type = parser.getType(wrapped);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                wrapped.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * 检测是否开启了智能同步
     */
    public static boolean canSyncOnSmartSwitch() {
        // The developer power-save flag forces true before the setting is read. A missing setting
        // defaults to 0. Any value of 1 or more counts as enabled; 0 or a negative value counts as
        // disabled.
        if (DeveloperRuntime.mockPowerSaveMode) {
            LogUtil2.error("SyncConditionCheckUtils", "setSyncResultCode = DeveloperRuntime.mockPowerSaveMode");
            return true;
        }
        int isSmartEnable = Settings.System.getInt(CloudApplication.appContext.getContentResolver(),
                "is_smart_enable", 0);
        if (isSmartEnable <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns this app's own versionCode, read from the int field of PackageInfo, or 0 when the
     * package lookup throws.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);

            versionCode = pi.versionCode;
        } catch (Exception e) {
            LogUtil2.error("err", "catch exception = " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * 记录Event
     *
     * @param eventId 事件ID
     */
    public static void reportEvent(String eventId) {
        // Blank event ids are dropped without reporting anything.
        if (!CloudUtils2.isBlank(eventId)) {
            NearMeStatistics.onEvent(CloudApplication.appContext, eventId);
        }
    }

    /**
     * 检查参数并抛出异常
     */
    public static void checkArgument(boolean expression, @NonNull String template) {
        // The template string is used as the exception message exactly as given; no formatting is
        // applied to it.
        if (!expression) {
            throw new IllegalArgumentException(template);
        }
    }

    /**
     * 判断Collection是否为空
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        // Both null and size zero count as empty.
        return collection == null || collection.size() == 0;
    }

    /**
     * 退出空间家庭组
     */
    public static boolean retreatSpaceFamilyGroup() {
        // Posts an empty JSON object "{}" with unencrypted headers to the URL DefaultURLFactory
        // returns for these selector values. result stays false unless the parsed body exists and
        // reports success, so a CloudException and an unparsable body both give false. The
        // response is closed in finally after parseResponse has already closed its body;
        // closeQuietly swallows any error from that second close.
        boolean result = false;
        Response response = null;
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(43, 65536, null);
            JsonElement jsonElement = new JsonObject();

            response = HttpClientHelper.getInstance().post(headers, url, jsonElement.toString());
            LogUtil2.debug("SpaceManager", "response:" + response);
            PartRetreatFamilyShareResponse partRetreatFamilyShareResponse = parseResponse(response, PartRetreatFamilyShareResponse.class);
            if (partRetreatFamilyShareResponse != null && partRetreatFamilyShareResponse.isSuccessful()) {
                result = partRetreatFamilyShareResponse.isSuccessful();
            }
        } catch (CloudException e) {
            LogUtil2.error("SpaceManager", "retreatSpaceFamilyGroup e=" + e);
        } finally {
            CloudUtils.closeQuietly(response);
        }
        LogUtil2.debug("SpaceManager", "retreatSpaceFamilyGroup :" + result);
        return result;
    }

    /**
     * 将JSON字符串转换为java对象
     *
     * @param jsonData json字符串
     * @param <T>      返回的对象类型
     * @return 对象
     */
    public static  <T> T fromJson(String jsonData, Type type) {
        // The full input is logged at debug level before parsing. Any Gson failure, such as
        // malformed JSON or a type mismatch, is caught, and null is returned. Callers therefore
        // get null both for bad input and for JSON that legitimately decodes to null.
        try {
            LogUtil2.debug("GsonUtil", "jsonData = " + jsonData);
            Gson gson = new Gson();
            return gson.fromJson(jsonData, type);
        } catch (Exception e) {
            LogUtil2.error("GsonUtil", "parseJson--e:" + e.getMessage());
            return null;
        }
    }

    /**
     * 获取默认的 SharedPreferences 实例
     * <p>
     * 会增加判断 user 是否 locked 的逻辑.
     * @return 如果 user 没有 unlocked 则返回 null, 否则返回 SharedPreferences 实例.
     */
    @Nullable
    public static SharedPreferences getDefaultPreferences(Context context) {
        // The caller must handle two null cases: no context, or a user not yet unlocked as
        // reported by CloudDeviceInfo.isUserUnlocked. Only after both checks pass is the default
        // preference file opened.
        if (null == context) {
            LogUtil2.error("PreferenceManagerImpl", " getDefaultSharedPreferences context is null");
            return null;
        }
        if (!CloudDeviceInfo.isUserUnlocked(context)) {
            LogUtil2.error("PreferenceManagerImpl", " getDefaultSharedPreferences user is locked");
            return null;
        }

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获取当前的日期,以字符串的形式显示年月日
     */
    public static String getCurrentDateString() {
        // Calendar.getInstance uses the default time zone and locale. See formatDate for the
        // output shape.
        Calendar calendar = Calendar.getInstance();
        return formatDate(calendar);
    }

    /**
     * 打开相册同步开关
     */
    public static void openGallerySwitch() {
        // Sets the gallery switch, then opens the gallery module's sync switch, in that order;
        // both calls go through the CloudSdkManager singleton.
        LogUtil2.debug("DevAlarmHelper", "openGallerySwitch");
        CloudSdkManager.getInstance().setGallerySwitch(true);
        CloudSdkManager.getInstance().openGalleryModuleSyncSwitch();
    }

    /**
     * 将{@code ArrayList}中的{@code Packet}对象组成{@code PacketArray}对象
     * @return 列表为空时返回 null
     */
    public static PacketArray<?> toPacketArray(ArrayList<Packet<?>> arrayDataPackets, PacketFactory packetFactory) {
        // A null or empty list returns null rather than an empty array, so callers must
        // null-check. packetFactory is only touched when at least one packet exists. Packets are
        // added in list order to a key-value array. The raw PacketArray type lets packets of any
        // type parameter be added without generic checks.
        PacketArray arrayPacket = null;
        if (null != arrayDataPackets && !arrayDataPackets.isEmpty()) {
            arrayPacket = packetFactory.newKvArray();
            for (Packet<?> p : arrayDataPackets) {
                arrayPacket.add(p);
            }
        }
        return arrayPacket;
    }

    /**
     * 获取应用 versionName
     */
    public static String getAppVersionName(Context context, String packageName) {
        // Defaults to "0" when the package is not installed or the lookup fails. The value can
        // still be null if the package declares no versionName.
        String versionName = "0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            LogUtil2.error("err", "catch exception = " + e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取空间详情
     */
    public static SpaceDetailResponse getSpaceDetailInfo() {
        // Uses the same request shape as retreatSpaceFamilyGroup (an empty JSON object with
        // unencrypted headers) with a different URL selector. Returns the parsed bean, or null on
        // CloudException or an empty or unparsable body. The raw response is always closed in
        // finally.
        SpaceDetailResponse response = null;
        Response connectResponse = null;
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
            String url = DefaultURLFactory.getInstance().get(40, 65536, null);
            JsonElement jsonElement = new JsonObject();

            connectResponse = HttpClientHelper.getInstance().post(headers, url, jsonElement.toString());
            LogUtil2.debug("SpaceManager", "response:" + connectResponse);
            response = parseResponse(connectResponse, SpaceDetailResponse.class);
        } catch (CloudException e) {
            LogUtil2.error("SpaceManager", "getSpaceDetailInfo e=" + e);
        } finally {
            CloudUtils.closeQuietly(connectResponse);
        }
        LogUtil2.debug("SpaceManager", "getSpaceDetailInfo:" + response);
        return response;
    }

    /**
     * 无网络时弹出提示
     */
    public static void showNoNetworkToast(Context context) {
        // Shows the toast only when offline. The passed context is used for both the string lookup
        // and the toast, so it must not be null.
        if (!hasConnectedNetwork(context)) {
            Toast.makeText(context, context.getString(R.string.cloud_network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 打点上报 每日同步
     *
     * @param module 同步模块
     */
    public static void scheduleDailySync(String module) {
        // Maps a module name to a fixed daily-sync event id. Example: "album" gives the gallery
        // daily id, while a module with no branch, such as "wifi", leaves eventId null. That null
        // is passed on to reportEvent, which only reports ids that are not blank.
        if (CloudUtils2.isBlank(module)) {
            return;
        }

        String eventId = null;
        if ("contact".equals(module)) {
            eventId = "device_contacts_sync_daily";
        } else if ("note".equals(module)) {
            eventId = "device_notes_sync_daily";
        } else if ("calendar".equals(module)) {
            eventId = "device_calendar_sync_daily";
        } else if ("bookmark".equals(module)) {
            eventId = "device_bookmark_sync_daily";
        } else if ("news".equals(module)) {
            eventId = "device_news_sync_daily";
        } else if ("album".equals(module)) {
            eventId = "device_gallery_sync_daily";
        } else if ("backup_modules".equals(module)) {
            eventId = "device_auto_backup_daily";
        }

        CloudUtils.reportEvent(eventId);
    }

    /**
     * 上报事件计数
     */
    public static void reportClusterEventCount(String eventCount) {
        // Sends the count under a single key through the common-event call. It uses the same fixed
        // category and upload-now false as the other common events in this class.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("cloud_event_count", eventCount);
        LogUtil2.debug("StatisticsUtils", " NearMeStatistics.onCommon-eventID: " + "cloud_event_count" +
                " eventMap: " + eventMap);
        NearMeStatistics.onCommon(CloudApplication.appContext, "2020",
                "cloud_event_count", eventMap, false);
    }

    /**
     * 设置元数据状态码
     */
    public static void setMetaDataCode(Context context, String moduleName, int code) {
        // Locks on the MetaDataNotify class, so writes are serialized with getMetaDataCode and any
        // other code synchronizing on that class. moduleName is only checked for emptiness and is
        // not forwarded; the code is stored as a long through GalleryProviderUtils.setMetaStatus.
        synchronized (MetaDataNotify.class) {
            if (null == context || TextUtils.isEmpty(moduleName)) {
                LogUtil2.error("MetaDataNotify", "setMetaDataCode error context null or module null");
                return;
            }
            GalleryProviderUtils.setMetaStatus(context, (long) code);
        }
    }

    /**
     * 校验权限授权情况,只对EXP版本生效
     */
    public static boolean checkPermissionOk() {
        // Permissions are only checked when RuntimeEnvironment's EXP flag is set; every other
        // build returns true without checking. Inside that branch, the developer permission-denied
        // flag forces false before the real permission check runs.
        if (RuntimeEnvironment.isOppoExp) {
            if (DeveloperRuntime.mockPermissionDenied) {
                LogUtil2.error("SyncConditionCheckUtils", "checkPermissionOk false. setSyncResultCode = RESULT_PERMISSION_DENIED");
                return false;
            } else if (!RuntimePermissionAlert.hasAllPermissions(CloudApplication.appContext)) {
                LogUtil2.info("SyncConditionCheckUtils", "checkSelfPermissions false.");
                return false;
            }
        }
        return true;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand() {
        // Build.BRAND as the platform reports it. isTopScreenFullscreen matches this value
        // ignoring case.
        return Build.BRAND;
    }

    /**
     * 设置同步定时器
     */
    public static void setSyncAlarm() {
        // 一分钟后触发
        long alarmTime = System.currentTimeMillis() + 60 * 1000;
        // Uses the same cancel-then-set one-shot RTC_WAKEUP pattern as setClusterAlarm, but with
        // SyncAlarmManager's wake PendingIntent. Cancelling first keeps a single pending sync
        // alarm, and the toast shows the trigger millis.
        PendingIntent senderPending = SyncAlarmManager.getAwakePendingIntent(CloudApplication.appContext);
        AlarmManager am = (AlarmManager) CloudApplication.appContext.
                getSystemService(Context.ALARM_SERVICE);
        am.cancel(senderPending);
        am.set(AlarmManager.RTC_WAKEUP, alarmTime, senderPending);
        String tips = "setAlarmSync  ALARM_AWAKE!  nextTime = " + alarmTime;
        LogUtil2.debug("DevAlarmHelper", tips);
        CloudUtils2.showLongToast(CloudApplication.appContext, tips);
    }

    /**
     * 安静地关闭流
     * 即忽略关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        // Catches every Exception from close, runtime ones included, and prints the stack trace.
        // Null is ignored. Compare closeSilently, which catches only IOException and lets runtime
        // exceptions through.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        // Deletes depth-first: a directory's children go before the directory itself, because
        // File.delete fails on a non-empty directory. listFiles returns null for an unreadable
        // directory, which skips the children, so the final delete then fails quietly. All delete
        // results are ignored.
        if (null == file) {
            return;
        }
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 判断当前处于移动数据网络
     */
    public static boolean isMobileDataNetwork(Context context) {
        // Only the active network's type is compared with TYPE_MOBILE; its connection state is not
        // checked. Unlike getNetworkType, the info lookup here is not wrapped in a try block.
        if (null == context) {
            LogUtil2.error("NetworkUtil", "isMobileDataNetwork,context is null.return it.");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 拷贝文件流
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 4096-byte chunks until read returns -1. Each write covers exactly count bytes,
        // because a read may fill less than the buffer. Neither stream is flushed or closed; the
        // caller owns both.
        final int bufferSize = 4096;
        byte[] bytes = new byte[bufferSize];
        for (; ; ) {
            int count = is.read(bytes, 0, bufferSize);
            if (count == -1) {
                break;
            }

            os.write(bytes, 0, count);
        }
    }

    /**
     * 确保对象不为空
     *
     * @param reference   对象
     * @param errorMessage 错误消息
     * @param <T>         对象类型
     * @return 对象
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T reference, @NonNull String errorMessage) {
        // Throws NullPointerException carrying errorMessage. Otherwise it returns the same
        // reference, so it can be used inline in an assignment.
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * 确保字符串不为空
     *
     * @param reference 字符串
     * @return 字符串
     */
    @NonNull
    public static String requireNonEmpty(@Nullable String reference) {
        // TextUtils.isEmpty treats both null and "" as empty. Whitespace-only text such as " "
        // passes and is returned.
        if (TextUtils.isEmpty(reference)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return reference;
    }

    /**
     * 根据model返回包名
     */
    public static String getPackageNameForModule(String model) {
        // Returns "" rather than null for a null or unmapped module. Example: "calendar" gives the
        // calendar package, while "news" and "wifi" fall through to "".
        String packageName = "";

        if (model != null) {
            if ("contact".equals(model)) {
                packageName = "com.android.contacts";
            } else if ("note".equals(model)) {
                packageName = "com.nearme.note";
            } else if ("calendar".equals(model)) {
                packageName = "com.android.calendar";
            } else if ("bookmark".equals(model)) {
                packageName = "com.android.browser";
            } else if ("album".equals(model)) {
                packageName = "com.coloros.gallery3d";
            }

        }

        return packageName;
    }

    /**
     * 处理消息推送
     */
    public static void handlePushMessage(CloudMessage cloudMessage) {
        // The whole handler runs under the PushHelper class lock, so pushes are handled one at a
        // time. A message is dropped if it is null, the account is logged out, the module is
        // empty, or auto sync for that module is disabled.
        synchronized (PushHelper.class) {
            LogUtil2.warning("PushHelper", "cloudMessage->" + cloudMessage);
            if (cloudMessage != null) {
                if (!AccountUtils.isLogin(AppComponentImpl.getInstance().getContext())) {
                    LogUtil2.warning("PushHelper", "PushService: account not login, do nothing.");
                    return;
                }
                String module = cloudMessage.getModule();
                if (TextUtils.isEmpty(module)) {
                    return;
                }
                LogUtil2.warning("PushHelper", "module->" + module);
                if (PrefUtils.isAgentAutoSyncEnabled(AppComponentImpl.getInstance().getContext(), module)) {
                    String op = cloudMessage.getOp();
                    LogUtil2.warning("PushHelper", "OP-> " + op);
                    // For op "recovery", an intent limited to the app's own package starts the
                    // restore service, carrying the module name and a fixed source value. Other op
                    // values, including "disaster_backup", do nothing.
                    if ("recovery".equals(op)) {
                        Intent restoreIntent = new Intent("com.coloros.intent.action.module.restore");
                        restoreIntent.setPackage("com.coloros.cloud");
                        restoreIntent.putExtra("source.restore", 65536);
                        restoreIntent.putExtra("module.restore", module);
                        AppComponentImpl.getInstance().getContext().startService(restoreIntent);
                    } else if ("disaster_backup".equals(op)) {
                        // 预留分支
                    }
                }
            }
        }
    }

    /**
     * 根据preference的key获取模块名称
     */
    public static String getModuleByKey(String key) {
        // Returns null for a null or unknown key. Both the plain note key and the note-jump key
        // map to "note", so this mapping cannot be reversed one-to-one.
        String module = null;

        if (key != null) {
            if ("key_auto_sync_contact".equals(key)) {
                module = "contact";
            } else if ("key_auto_sync_note".equals(key)) {
                module = "note";
            } else if ("key_auto_sync_note_jump".equals(key)) {
                module = "note";
            } else if ("key_auto_sync_calendar".equals(key)) {
                module = "calendar";
            } else if ("key_auto_sync_bookmark".equals(key)) {
                module = "bookmark";
            } else if ("key_auto_sync_album".equals(key)) {
                module = "album";
            } else if ("key_auto_sync_wifi".equals(key)) {
                module = "wifi";
            }
        }

        return module;
    }

    /**
     * 递归删除文件以及文件夹
     * @param file 要删除的文件夹,若是文件则直接删除,若是文件夹则递归删除
     */
    public static void deleteRecursively(File file) {
        // A null or non-existent target returns at once. Files are deleted directly and
        // subdirectories are recursed before the target itself is deleted. A plain-file target has
        // no children to list and is removed by the last step. Entries that are neither file nor
        // directory are skipped, and delete results are ignored, so a failed delete leaves later
        // steps to fail quietly.
        if (null == file || !file.exists()) {
            return;
        }
        File childFile[] = file.listFiles();
        if (childFile != null && childFile.length > 0) {
            for (File f : childFile) {
                if (null == f) {
                    continue;
                }
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteRecursively(f);
                }
            }
        }
        file.delete();
    }

    /**
     * 获取{@link CloudRequestManager}以加载图片
     *
     * @param context 上下文
     * @return {@link CloudRequestManager}
     */
    @NonNull
    public static CloudRequestManager getGlideManager(@NonNull Context context) {
        // Glide.with ties requests to the lifecycle of an Activity context, or to the application
        // otherwise. The cast only succeeds when Glide is set up to produce CloudRequestManager
        // instances; otherwise it throws ClassCastException.
        return (CloudRequestManager) Glide.with(context);
    }

    /**
     * 安静地关闭流
     * 即忽略{@link IOException}
     */
    public static void closeSilently(Closeable closeable) {
        // Only IOException is caught here; a RuntimeException thrown by close reaches the caller.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断电量是否满足备份或恢复
     */
    public static boolean checkBatteryOkToDo() {
        // Either developer low-battery flag makes the check fail without reading the battery.
        if (DeveloperRuntime.mockLowBattery) {
            LogUtil2.error("SyncConditionCheckUtils", "setSyncResultCode = DeveloperRuntime.mockLowBattery");
            return false;
        }
        if (DeveloperRuntime.mockBatteryLowCharging) {
            LogUtil2.error("SyncConditionCheckUtils", "setSyncResultCode = DeveloperRuntime.mockBatteryLowCharging");
            return false;
        }
        // Real battery state is read only after both developer flags are off. The level comes from
        // BatteryStatusUtil and both thresholds from SyncFilesLimitHelper's limit values.
        boolean isCharging = BatteryStatusUtil.isCharging();
        int mCurBatteryPct = BatteryStatusUtil.getBatteryLevel();
        LogUtil2.debug("SyncConditionCheckUtils", "checkBatteryOkToDo, ischarging=" + isCharging +
                ", level=" + mCurBatteryPct);
        // The net rule: pass if the level meets the non-charging minimum, or if charging and the
        // level meets the charging minimum. Example with a charging minimum of 30 and a
        // non-charging minimum of 20: charging at 40 passes at the first test; charging at 25
        // falls through and passes (25 ≥ 20); not charging at 15 fails.
        if (!isCharging || mCurBatteryPct < SyncFilesLimitHelper.getLimitValues().getMinChargingThreshold()) {
            // 未充电或充电时电量不足,则电量需不低于普通阈值
            if (mCurBatteryPct < SyncFilesLimitHelper.getLimitValues().getMinNotChargingThreshold()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 反射调用String类型返回值的方法
     *
     * @param clazzName   类名
     * @param clazzObject 调用对象
     * @param methodName  方法名
     * @return 返回值
     */
    public static String invokeStringMethod(String clazzName, Object clazzObject, String methodName) {
        // An empty class or method name returns "". getMethod finds only public no-argument
        // methods, inherited ones included. A null clazzObject skips the call and returns "". The
        // four reflection failures print a stack trace and return "". A target method that returns
        // null makes this return null, not "".
        if (TextUtils.isEmpty(clazzName) || TextUtils.isEmpty(methodName)) {
            LogUtil2.debug("InvokeSystemUtils", "getStringInvokeMethod failed. param exception. return default = ");
            return "";
        }

        try {
            Class<?> clazz = Class.forName(clazzName);
            if (clazzObject != null) {
                Method invokeMethod = clazz.getMethod(methodName);
                invokeMethod.setAccessible(true);
                return (String) invokeMethod.invoke(clazzObject);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断网络连接类型
     * @return 2 为 WIFI, 1 为移动网络, 0 为无网络或其他
     */
    public static int getNetworkType(Context context) {
        // getActiveNetworkInfo() 可能抛出异常,按无网络处理
        if (context != null) {
            // The type name decides the code: "WIFI" gives 2, "MOBILE" gives 1, and anything else,
            // a disconnected network, or a null context gives 0. An exception from
            // getActiveNetworkInfo is caught and treated as no network. The ordered codes let
            // isNetworkTypeMismatch compare them with <.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = null;
            try {
                activeNetInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception er) {
                activeNetInfo = null;
            }
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                String networkTypeName = activeNetInfo.getTypeName();
                if (networkTypeName.equalsIgnoreCase("WIFI")) {
                    return 2;
                } else if (networkTypeName.equalsIgnoreCase("MOBILE")) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * 获取版本号
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 0代表异常
     */
    public static int getVersionCodeForPackage(Context context, String packageName) {
        // Works like getVersionCode but for any package. An uninstalled package or a failed lookup
        // returns 0.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            versionCode = pi.versionCode;
        } catch (Exception e) {
            LogUtil2.error("err", "catch exception = " + e.getMessage());
        }
        return versionCode;
    }

    /**
     * 自动备份请求的检查
     * 1:判断数据源是否为自动备份
     * 2:判断模块是否支持自动备份
     * 3:判断当前是否可以自动备份
     *
     * @param context    应用上下文
     * @param extras     输入extras
     * @param moduleName 模块名
     * @return true 自动备份且当前不可自动备份
     */
    public static boolean performAutoBackup(Context context, Bundle extras, String moduleName) {
        // Returns true only when all three checks line up. The request must come from the
        // automatic source. The module must be eligible for the build: only "setting" under EXP,
        // and "setting" or "app_layout" otherwise. CoverPrefUtils must also refuse automatic
        // backup for the stored dynamic cover time. Manual requests, ineligible modules, and null
        // or empty inputs return false.
        if (context != null && extras != null && !TextUtils.isEmpty(moduleName)) {
            boolean isFromAuto = false;
            // The default equals the automatic source value, so a Bundle without REQUEST_SOURCE is
            // treated as an automatic request.
            int requestSource = extras.getInt("REQUEST_SOURCE", 65536);
            LogUtil2.error("OutwardBaseSyncAgent", "performBackup moduleName: " + moduleName);
            if (requestSource == 65536) {
                LogUtil2.info("OutwardBaseSyncAgent", "performBackup is source_auto");
                if (RuntimeEnvironment.isOppoExp) {
                    // EXP版本只支持设置的自动备份
                    if (TextUtils.equals(moduleName, "setting")) {
                        LogUtil2.info("OutwardBaseSyncAgent", "performBackup is Exp");
                        isFromAuto = true;
                    }
                } else {
                    // 其他则支持设置和桌面布局的自动备份
                    if (TextUtils.equals(moduleName, "setting") || TextUtils.equals(moduleName, "app_layout")) {
                        LogUtil2.info("OutwardBaseSyncAgent", "performBackup is  not Exp");
                        isFromAuto = true;
                    }
                }
            }
            if (isFromAuto) {
                long defaultTime = CoverPrefUtils.getDynamicCoverTime(context);
                LogUtil2.debug("OutwardBaseSyncAgent", "performBackup defaultTime: " + defaultTime);
                boolean canBackup = CoverPrefUtils.canAutomaticBackup(context, defaultTime);
                if (!canBackup) {
                    LogUtil2.info("OutwardBaseSyncAgent", "performBackup canAutomaticBackup is false");
                    CoverPrefUtils.setNotFirstReceive(context);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查询设备是否有备份数据
     */
    public static Response requestQueryDeviceHasBackupData(Context context, String extraDeviceSn, boolean retry) {
        // Uses token-less headers, with the body sent through encryptPost using the key bytes from
        // AesCipherUtils.wrapKey. The caller receives the raw Response and must close it; a
        // CloudException leaves it null.
        LogUtil2.info("DeviceBackupInfoModel", "requestQueryDeviceHasBackupData.");
        Response httpResponse = null;
        HashMap<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
        String urlContent = DefaultURLFactory.getInstance().get(36, 0, extraDeviceSn);
        JsonElement jsonElement = QueryDeviceHasBackupDataResponse.buildRequestParam();
        try {
            byte[] authKey = AesCipherUtils.wrapKey(context);
            httpResponse = HttpClientHelper.getInstance().encryptPost(headers, urlContent, jsonElement.toString(), authKey);
            // On status 222 with retry true, the body bytes go to AesCipherUtils.decryptAndStore,
            // this response is closed, and the request is sent once more with retry false, so the
            // recursion stops after one repeat. If reading the body throws IOException, this 222
            // response is returned instead.
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestQueryDeviceHasBackupData(context, extraDeviceSn, false);
                } catch (IOException e) {
                    LogUtil2.error("DeviceBackupInfoModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("DeviceBackupInfoModel", "requestDeviceBackupInfo e=" + e);
        }
        return httpResponse;

    }

    /**
     * 从Json字符串中获取对象
     * @param json  json字符串
     * @param clazz  class<T>
     */
    public static  <T>  T fromJson(String json, Class<T> clazz) {
        // The Class-based twin of fromJson(String, Type). It logs and returns null on failure in
        // the same way, but the result is typed by clazz, so no cast is needed.
        try {
            LogUtil2.debug("GsonUtil", "jsonData = " + json);
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil2.error("GsonUtil", "parseJson--e:" + e.getMessage());
            return null;
        }
    }

    /**
     * 记录Event
     * @param eventId 事件ID
     */
    public static void reportCommonEvent(String eventId, Map eventMap) {
        // eventMap is a raw Map passed straight to the statistics call with the fixed category and
        // upload-now false. Unlike reportEvent, eventId is not checked for blankness.
        LogUtil2.debug("StatisticsUtils", " NearMeStatistics.onCommon-eventID: " + eventId + " eventMap: " + eventMap);
        NearMeStatistics.onCommon(CloudApplication.appContext, "2020",
                eventId, eventMap, false);

    }

    /**
     * millis转时间
     */
    public static String formatDateTime(long millis) {
        // Uses SHORT date and time styles in the default locale and time zone, so the output shape
        // varies by locale. Behaves the same as formatDateTimeFromMillis.
        Date date = new Date(millis);
        DateFormat format = DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());

        return format.format(date);
    }

    /**
     * 启动前台同步
     */
    public static void startForegroundSync(Service service) {
        // A null service, a device before Android O, or a missing "CHANNEL_ID_SYNC" channel each
        // return without promoting the service. This method never creates that channel, so it only
        // takes effect once the channel exists.
        if (null == service) {
            return;
        }

        // Android版本低于O不启动前台Service
        if (!VersionUtils.isAndroidOreoOrLater()) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel("CHANNEL_ID_SYNC") == null) {
            return;
        }

        // 初始化 Notification
        Notification notification = new Notification
                .Builder(service, "CHANNEL_ID_SYNC")
                .setContentTitle("")
                .setContentText("")
                .setChannelId("CHANNEL_ID_SYNC")
                .build();
        // Notification id 1 is fixed, so repeated calls reuse the same foreground notification,
        // which has an empty title and text. Exceptions from startForeground are caught and
        // logged.
        try {
            service.startForeground(1, notification);
        } catch (Exception e) {
            LogUtil2.error("ServiceHelper", "error e= " + e);
        }
    }

    /**
     * 在URL后拼接查询参数
     */
    public static String appendQueryParams(String url, Map<String, Object> queryParamsMap) {

        //URL为null时候返回空字符串
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        //参数为空的时候，原样返回URL
        if (queryParamsMap != null && !queryParamsMap.isEmpty()) {
            // Example: url "p?x=1#top" with {y: "a b"}. The fragment "top" is cut off together
            // with its '#' (lastIndexOf(fragment) - 1). '?' is already present, so '&' is added,
            // giving "p?x=1&y=a%20b", and then "#top" is appended again.
            Uri uri = Uri.parse(url);
            StringBuilder sb = new StringBuilder();
            //fragment 需要拼接到参数之后
            String fragment = uri.getEncodedFragment();
            if (!TextUtils.isEmpty(fragment)) {
                sb.append(url.substring(0, url.lastIndexOf(fragment) -1));
            } else {
                sb.append(url);
            }
            // The '?' test runs on the whole prefix. Values pass through String.valueOf and
            // Uri.encode, so a null value becomes "null". Keys are appended without encoding.
            boolean noQueryParam = !sb.toString().contains("?");
            sb.append(noQueryParam ? "?" : "&");
            for (String nameKey : queryParamsMap.keySet()) {
                sb.append(nameKey).append("=").append(Uri.encode(String.valueOf(queryParamsMap.get(nameKey)))).append("&");
            }
            //去除最后一个“&”
            sb.deleteCharAt(sb.length() - 1);
            if (!TextUtils.isEmpty(fragment)) {
                sb.append("#").append(fragment);
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * 请求设备的云备份信息
     */
    public static Response requestDeviceBackupInfo(Context context, boolean retry) {
        // Uses the same token-less encrypted request and single 222 retry as
        // requestQueryDeviceHasBackupData, with no extra URL argument. The caller closes the
        // returned Response, which is null after a CloudException.
        LogUtil2.debug("DeviceBackupInfoModel", "requestDeviceBackupInfo.");
        Response httpResponse = null;
        HashMap<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
        String urlContent = DefaultURLFactory.getInstance().get(28, 0, null);
        JsonElement jsonElement = GetUserDeviceResponse.buildRequestParam();
        try {
            byte[] authKey = AesCipherUtils.wrapKey(context);
            httpResponse = HttpClientHelper.getInstance().encryptPost(headers, urlContent, jsonElement.toString(),
                    authKey);
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestDeviceBackupInfo(context, false);
                } catch (IOException e) {
                    LogUtil2.error("DeviceBackupInfoModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("DeviceBackupInfoModel", "requestDeviceBackupInfo e=" + e);
        }
        return httpResponse;
    }

    /**
     * 读取元数据状态码
     */
    public static int getMetaDataCode(Context context, String moduleName, int defaultValue) {
        // Reads under the same MetaDataNotify class lock as setMetaDataCode. defaultValue is
        // returned unchanged for a null context or an empty module. Otherwise it is passed to
        // GalleryProviderUtils.getMetaStatus as the fallback; moduleName is not part of the
        // lookup.
        synchronized (MetaDataNotify.class) {
            if (null == context || TextUtils.isEmpty(moduleName)) {
                LogUtil2.error("MetaDataNotify", "getMetaDataCode error context null or module null");
                return defaultValue;
            }
            defaultValue = GalleryProviderUtils.getMetaStatus(context, defaultValue);
        }
        return defaultValue;
    }

    /**
     * 把对象转为json字符串
     *
     * @param object 对象
     * @param <T>    对象类型
     * @return json字符串
     */
    public static <T> String toJson(T object) {
        // A null input returns null, and a Gson failure also returns null, so a null result does
        // not say which happened. A fresh Gson with default settings is used, which leaves out
        // null fields.
        if (object == null) {
            return null;
        }
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(object);
        } catch (Exception e) {
            LogUtil2.error("GsonUtil", "toString--e:" + e.getMessage());
        }
        return jsonString;
    }

    /**
     * 返回分页的sublist
     * @param dataList 数据
     * @param currentPage 页码,从0开始
     * @param pageSize 每页大小,不大于0时取100
     */
    public static <T> List<T> paginate(List<T> dataList, int currentPage, int pageSize) {
        // Pages are zero-based. Example with 250 items and pageSize 100: page 0 copies indexes
        // 0–99, page 2 copies 200–249 because the end is clamped, and page 3 gives a new empty
        // list. A null dataList throws NullPointerException.
        if (pageSize <= 0) {
            pageSize = 100;
        }
        int length = dataList.size();
        int startIndex = currentPage * pageSize;
        if (startIndex >= length) {
            return new ArrayList<T>();
        }
        // When every item fits in one page, the input list itself is returned rather than a copy.
        // Changes made to the result then change the caller's list.
        if (length <= pageSize) {
            return dataList;
        }
        int endIndex =  (currentPage + 1) * pageSize;
        if (endIndex > length) {
            endIndex = length;
        }

        List copyList = new ArrayList(pageSize);
        for (int i = startIndex; i < endIndex; i++) {
            copyList.add(dataList.get(i));
        }
        return copyList;
    }

    /**
     * 请求OCR和场景数据字典信息
     */
    public static Response requestUpdateSceneOcr(Context context, long sceneOcrVersion, long ocrLocalVersion,
                                                     long sceneLocalVersion, String clientOcrVersion, String clientSceneVersion, long thirdClientVersion,
                                                     int pageIndex, boolean retry) {
        // Unencrypted headers carry the local OCR and scene dictionary versions and the
        // third-party client version. They also carry the client version strings, URL-encoded as
        // UTF-8 and left out when empty. UTF-8 is a charset every Java platform must support, so
        // the encoding catch does not trigger in practice.
        LogUtil2.debug("OCR.SceneOcrModel", "requestUpdateSceneOcr(). sceneOcrVersion = " + sceneOcrVersion + ", ocrSdkVersion = " +
                ocrLocalVersion + ", sceneSdkVersion = " + sceneLocalVersion + ", clientOcrSdkVersion = " +
                clientOcrVersion + ", clientSceneSdkVersion = " + clientSceneVersion + ", pageIndex = " +
                pageIndex);
        Response httpResponse = null;
        HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        //增加OCR数据字典和场景数据字典的本地版本号
        headers.put("OCLOUD-OCR-VER", String.valueOf(ocrLocalVersion));
        headers.put("OCLOUD-SCENE-VER", String.valueOf(sceneLocalVersion));
        //增加客户端数据字典版本
        try {
            if (!TextUtils.isEmpty(clientOcrVersion)) {
                headers.put("OCLOUD-CLIENT-OCR-VER", URLEncoder.encode(clientOcrVersion, "UTF-8"));
            }
            if (!TextUtils.isEmpty(clientSceneVersion)) {
                headers.put("OCLOUD-CLIENT-SCENE-VER", URLEncoder.encode(clientSceneVersion, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //三方客户端版本
        headers.put("OCLOUD-THIRD-CLIENT-VER", String.valueOf(thirdClientVersion));

        String urlContent = DefaultURLFactory.getInstance().get(31, 0, null);
        GetSceneAndOcrDataProtocol.GetSceneAndOcrRequest request = new GetSceneAndOcrDataProtocol
                .GetSceneAndOcrRequest(sceneOcrVersion, pageIndex);
        try {
            // The body carries sceneOcrVersion and pageIndex. A 222 reply with retry true stores
            // the decrypted body, closes the response, and resends once with identical arguments
            // and retry false. The caller must close the returned Response.
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, urlContent, request.toString());
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestUpdateSceneOcr(context, sceneOcrVersion, ocrLocalVersion, sceneLocalVersion,
                            clientOcrVersion, clientSceneVersion, thirdClientVersion, pageIndex, false);
                } catch (IOException e) {
                    LogUtil2.error("OCR.SceneOcrModel", "requestUpdateSceneOcr failed, error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("OCR.SceneOcrModel", "requestUpdateSceneOcr e=" + e);
        }
        return httpResponse;
    }
    /**
     * 反射调用String类型返回值的静态方法
     *
     * @param context     上下文
     * @param clazzName   类名
     * @param methodName  方法名
     * @param paramType   参数类型
     * @param paramObject 参数值
     * @return 返回值
     */
    public static String invokeStaticStringMethod(Context context, String clazzName, String methodName, Class[] paramType, Object[] paramObject) {
        // Loads the class through the context's class loader and looks up a declared method with
        // the given parameter types. Declared methods of any visibility are found, but not
        // inherited ones, and setAccessible allows private targets. invoke receives the Class
        // object as the receiver, which only works when the target is static. The four reflection
        // failures return "".
        if (null == context || TextUtils.isEmpty(clazzName) || TextUtils.isEmpty(methodName)) {
            LogUtil2.debug("InvokeSystemUtils", "getStringInvokeMethod failed. param exception. return default = ");
            return "";
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> clazz = classLoader.loadClass(clazzName);
            Method invokeMethod = clazz.getDeclaredMethod(methodName, paramType);
            invokeMethod.setAccessible(true);
            return (String) invokeMethod.invoke(clazz, paramObject);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 时间转毫秒的方法
     * @param time 格式为 yyyy-MM-dd HH:mm:ss
     */
    public static long parseDateTime(String time) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. Empty input and parse
        // failures both return 0, which callers cannot tell apart from the epoch.
        long result = 0;
        if (TextUtils.isEmpty(time)) {
            return result;
        }
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        if (TextUtils.isEmpty(dateFormat)) {
            return result;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());

        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            LogUtil2.error("err", "catch exception = " + e.getMessage());
        }


        if (date != null) {
            result = date.getTime();
        }
        return result;
    }

    /**
     * 图库是否有新的数据在服务器端
     *
     * @param appComponent 应用组件
     * @param lastSyncTime     上次同步时间
     * @return 一个包含是否存在数据结果的对象,请求异常时返回 null
     */
    public static HasNewResult hasNewAlbumDataOnServer(AppComponent appComponent, long lastSyncTime) {
        // Posts {"last": lastSyncTime} for the "album" module. A CloudException gives null.
        // parseResponse's result also replaces the pre-built instance, so an empty or unparsable
        // body gives null as well. The response is closed in finally on every path.
        Response response = null;
        HasNewResult hasNewResult = new HasNewResult();
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(appComponent);
            String url = DefaultURLFactory.getInstance().get(9, 65536, "album");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("last", lastSyncTime);

            response = HttpClientHelper.getInstance().post(headers, url, jsonObject.toString());

            hasNewResult = parseResponse(response, HasNewResult.class);
        } catch (CloudException e) {
            LogUtil2.error("DirectoryManager", "hasNewAlbumDataOnServer e=" + e);
            hasNewResult = null;
        } finally {
            CloudUtils.closeQuietly(response);
        }

        return hasNewResult;
    }

    /**
     * 请求恢复单个设备的备份信息
     */
    public static Response requestRecoveryDeviceInfo(Context context, String sn, String moduleName, boolean retry) {
        // Two request styles are chosen by module. Modules that RuntimeEnvironment marks syncable
        // use unencrypted headers and nocryptPost. All others use token-less headers with the
        // wrapKey bytes and encryptPost. Both paths share the single 222 retry below, and the
        // caller closes the returned Response.
        LogUtil2.debug("DeviceBackupInfoModel", "requestRecoveryDeviceInfo. deviceSn = " + sn);
        Response httpResponse = null;
        String urlContent = DefaultURLFactory.getInstance().get(30, 0, moduleName);
        JsonElement jsonElement = RecoveryUserDeviceResponse.buildRequestParam(sn);
        try {
            if (RuntimeEnvironment.isSyncableModule(moduleName)) {
                HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt
                        (AppComponentImpl.getInstance());
                httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, urlContent, jsonElement.toString());
            } else {
                HashMap<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
                byte[] authKey = AesCipherUtils.wrapKey(context);
                httpResponse = HttpClientHelper.getInstance().encryptPost(headers, urlContent, jsonElement.toString()
                        , authKey);
            }
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestRecoveryDeviceInfo(context, sn, moduleName, false);
                } catch (IOException e) {
                    LogUtil2.error("DeviceBackupInfoModel", "requestRecoveryDeviceInfo failed, IOException error = " +
                            e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("DeviceBackupInfoModel", "requestDeviceBackupInfo() failed, ConnectServerException e=" + e);
        }
        return httpResponse;
    }

    /**
     * dp转px
     */
    public static int dpToPx(int dpVal) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 3 dp
        // at density 2.625 gives 7.875 + 0.5 = 8.375, which truncates to 8.
        float scale = CloudApplication.appContext.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * 依次使用各解析器读取图片方向,每次读取后重置流
     * <p>
     * 均无法读取时返回 -1
     */
    public static int getImageOrientation(
            @NonNull final List<ImageHeaderParser> parsers, @Nullable final InputStream is,
            @NonNull final ArrayPool byteArrayPool) throws IOException {
        // Mirrors getImageType for orientation. -1 means unknown and is also the result for a null
        // stream. The first parser returning any other value wins. The stream is rewound after
        // every attempt, and each parser also receives the ArrayPool.
        if (is == null) {
            return -1;
        }

        final InputStream wrapped;
        if (!is.markSupported()) {
            wrapped = new RecyclableBufferedInputStream(is, byteArrayPool);
        } else {
            wrapped = is;
        }

        // 标记 5MB 以便读取后重置
        wrapped.mark(5242880);
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            final ImageHeaderParser parser = parsers.get(i);
            try {
                final int orientation = parser.getOrientation(wrapped, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                wrapped.reset();
            }
        }

        return -1;
    }

    /**
     * 检测是否有足够可用空间进行同步
     */
    public static boolean checkStorageAvailable() {
        // The check is a strict less-than against 52428800 bytes (50 × 1024 × 1024), so exactly
        // that amount still passes.
        long avaSize = CloudDiskUtil.getAvailStorage();
        // 可用空间需不少于 50MB
        if (avaSize < 52428800L) {
            LogUtil2.debug("SyncConditionCheckUtils", "openDatabase : Not enough storage");
            return false;
        }
        return true;
    }

    /**
     * 获取{@link CloudRequestManager}以加载图片
     *
     * @param activity Activity
     * @return 这个Activity的{@link CloudRequestManager}
     */
    @NonNull
    public static CloudRequestManager getGlideManagerForActivity(@NonNull Activity activity) {
        // Requests from this manager follow the given Activity's lifecycle. It has the same cast
        // requirement as getGlideManager.
        return (CloudRequestManager) Glide.with(activity);
    }

    /**
     * 获取App编译信息
     *
     * @return versionName_commit_date
     */
    public static String getAppBuildInfo(Context context, String packageName) {
        // Builds "versionName_versionCommit_versionDate" from the package's manifest meta-data,
        // e.g. "1.2.0_abc_xyz". If meta-data or either key is missing, the null access throws. The
        // exception is caught, and whatever text was appended before the failure is returned.
        PackageManager pm = context.getPackageManager();

        StringBuilder commit = new StringBuilder();
        try {
            Bundle bundle = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            commit.append(getAppVersionName(context, packageName)).append("_").
                    append(bundle.get("versionCommit").toString()).append("_").append(bundle.get("versionDate").toString());
            if (TextUtils.isEmpty(commit.toString())) {
                commit.append(getAppVersionName(context, packageName)).append("_");
                long currentTime = System.currentTimeMillis();
                Date currentDate = new Date(currentTime);
                commit.append(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentDate));
            }
        } catch (Exception e) {
            LogUtil2.error("err", "catch exception = " + e.getMessage());
        }
        return commit.toString();
    }

    /**
     * 检查指定文件的父文件夹是否存在, 不存在则尝试创建
     */
    public static boolean ensureParentDirectory(File file) {
        // Returns true when the file has no parent (a bare relative name) or the parent is a
        // directory after the mkdirs attempt. Returns false when the parent cannot be created, for
        // example because a plain file occupies that path. A null file throws
        // NullPointerException.
        File parent = file.getParentFile();
        if (parent != null) {
            //如果父文件夹不存在,尝试创建
            if (!parent.isDirectory()) {
                parent.mkdirs();
            }
        }
        return (parent == null || parent.isDirectory());
    }

    /**
     * 获取{@link CloudRequestManager}以加载图片
     *
     * @param activity Activity
     * @return 这个Activity的{@link CloudRequestManager}
     */
    @NonNull
    public static CloudRequestManager getGlideManagerForFragment(@NonNull FragmentActivity activity) {
        return (CloudRequestManager) Glide.with(activity);
    }

    /**
     * 取消空间申请
     */
    public static ApplySpaceResult cancelApplySpace(AppComponent appComponent, String applyId) {
        // Posts {"applyId": applyId}; a null applyId is sent as JSON null. The result is null on
        // CloudException or on an empty or unparsable body. The response is closed in finally.
        ApplySpaceResult result = null;
        Response response = null;
        try {
            HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(appComponent);
            String url = DefaultURLFactory.getInstance().get(11, 65536, "album");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("applyId", applyId);

            response = HttpClientHelper.getInstance().post(headers, url, jsonObject.toString());
            LogUtil2.debug("SpaceManager", "response:" + response);
            result = parseResponse(response, ApplySpaceResult.class);
        } catch (CloudException e) {
            LogUtil2.error("SpaceManager", "cancelApplySpace e=" + e);
        } finally {
            CloudUtils.closeQuietly(response);
        }
        LogUtil2.debug("SpaceManager", "cancelApplySpace:" + result);
        return result;
    }

    /**
     * 请求字典更新文件URL
     */
    public static Response requestDictionaryUrl(Context context, long dictWordsVersion, long thirdClientVersion, boolean retry) {
        // Unencrypted headers carry the third-party client version and the local dictionary words
        // version. The body is a GetDictionaryUrlRequest built with no arguments. A 222 reply with
        // retry true stores the decrypted body and resends once; the caller closes the Response.
        LogUtil2.debug("OCR.SceneOcrModel", "requestDictionaryUrl().");
        Response httpResponse = null;
        HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        //三方客户端版本
        headers.put("OCLOUD-THIRD-CLIENT-VER", String.valueOf(thirdClientVersion));
        //增加字典版本号
        headers.put("OCLOUD-DICT-VERSION", String.valueOf(dictWordsVersion));

        String urlContent = DefaultURLFactory.getInstance().get(32, 0, null);
        GetDictionaryUrlProtocol.GetDictionaryUrlRequest request = new GetDictionaryUrlProtocol.GetDictionaryUrlRequest();
        try {
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, urlContent, request.toString());
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestDictionaryUrl(context, dictWordsVersion, thirdClientVersion,false);
                } catch (IOException e) {
                    LogUtil2.error("OCR.SceneOcrModel", "requestDictionaryUrl failed, IOException error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("OCR.SceneOcrModel", "requestDictionaryUrl() failed, ConnectServerException e=" + e);
        }
        return httpResponse;
    }

    /**
     * 删除单个设备的云备份信息
     */
    public static Response requestDeleteDeviceBackupInfo(Context context, String deviceSn, boolean retry) {
        // Uses the same token-less encrypted request and single 222 retry as
        // requestDeviceBackupInfo, with the device serial placed in the body. Here the headers are
        // built inside the try block.
        LogUtil2.debug("DeviceBackupInfoModel", "requestDeleteDeviceBackupInfo. deviceSn = " + deviceSn);
        Response httpResponse = null;
        String urlContent = DefaultURLFactory.getInstance().get(29, 0, "");
        JsonElement jsonElement = DeleteUserDeviceResponse.buildRequestParam(deviceSn);
        try {
            HashMap<String, String> headers = HttpClientHelper.buildNonTokenHttpRequestHeaders(context);
            byte[] authKey = AesCipherUtils.wrapKey(context);

            httpResponse = HttpClientHelper.getInstance().encryptPost(headers, urlContent, jsonElement.toString(), authKey);
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestDeleteDeviceBackupInfo(context, deviceSn, false);
                } catch (IOException e) {
                    LogUtil2.error("DeviceBackupInfoModel", "getRemoteContactNum failed, error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("DeviceBackupInfoModel", "requestDeviceBackupInfo e=" + e);
        }
        return httpResponse;
    }

    /**
     * 检测当前网络类型是否低于要求的网络类型
     */
    public static boolean isNetworkTypeMismatch(Context context, int syncNetType) {
        // Compares getNetworkType codes (0 none, 1 mobile, 2 Wi-Fi) with the required level.
        // Requiring 2 on mobile is a mismatch (1 < 2); requiring 1 on Wi-Fi is not (2 ≥ 1);
        // requiring 0 never mismatches. A null context reports no mismatch.
        if (null == context) {
            LogUtil2.error("NetworkUtil", "isNetworkTypeMismatch, context is null.return it. requiredNetworkType = " + syncNetType);
            return false;
        }
        int networkType = getNetworkType(context);
        if (networkType < syncNetType) {
            return true;
        }

        return false;
    }

    /**
     * 是否有网络,若没有网络进行如下提示:当前网络不可用,请连接网络后重试
     */
    public static boolean ensureNetworkOrToast(Context context) {
        // A null context falls back to the application context for the network check. The toast
        // always uses the application context, and false is returned only after showing it.
        boolean result = true;
        Context appContext = context == null ? CloudApplication.appContext : context;
        if (!hasConnectedNetwork(appContext)) {
            CloudUtils2.showLongToastById(CloudApplication.appContext, R.string.cloud_network_error);
            result = false;
        }
        return result;
    }

    /**
     * 格式化日期时间(短格式)
     */
    public static String formatDateTimeFromMillis(long dateTime) {
        // Behaves the same as formatDateTime: SHORT styles in the default locale and time zone.
        Date date = new Date(dateTime);
        DateFormat format = DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, Locale.getDefault());

        return format.format(date);
    }

    /**
     * 请求获取字典文件解密密钥
     */
    public static Response requestDictionarySecretKey(Context context, GetDictionarySecretKeyProtocol
            .GetDictionarySecretRequest request, long thirdClientVersion, boolean retry) {
        // Unencrypted headers carry only the third-party client version, and the caller-built
        // request is sent as its toString. On a 222 retry, the same request object is passed into
        // the single resend.
        LogUtil2.debug("OCR.SceneOcrModel", "requestDictionarySecretKey().");
        Response httpResponse = null;
        HashMap<String, String> headers = HttpClientHelper.buildHttpRequestHeadersNoEncypt(AppComponentImpl.getInstance());
        //三方客户端版本
        headers.put("OCLOUD-THIRD-CLIENT-VER", String.valueOf(thirdClientVersion));

        String urlContent = DefaultURLFactory.getInstance().get(33, 0, null);
        try {
            httpResponse = HttpClientHelper.getInstance().nocryptPost(headers, urlContent, request.toString());
            if (httpResponse != null && httpResponse.code() == 222 && retry) {
                try {
                    AesCipherUtils.decryptAndStore(context, httpResponse.body().bytes());
                    CloudUtils.closeQuietly(httpResponse);
                    return requestDictionarySecretKey(context, request, thirdClientVersion, false);
                } catch (IOException e) {
                    LogUtil2.error("OCR.SceneOcrModel", "requestDictionarySecretKey failed, IOException error = " + e.getMessage());
                }
            }
        } catch (CloudException e) {
            LogUtil2.error("OCR.SceneOcrModel", "requestDictionarySecretKey() failed, ConnectServerException e=" + e);
        }
        return httpResponse;
    }

    /**
     * 将响应内容解析为 Javabean
     */
    public static  <T> T parseResponse(Response response, Class<T> classOfT) {
        // Reading the body as a string consumes it, and the body is then closed. A read
        // IOException is logged and leaves responseBody null. An empty or null body skips Gson and
        // gives null, and a Gson failure is logged at debug and also gives null. The outer catch
        // covers runtime errors such as a response without a body. The Response itself is not
        // closed here.
        String responseBody = null;
        T result = null;
        if (response != null) {
            try {
                try {
                    responseBody = response.body().string();
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (IOException e) {
                    LogUtil2.error("GsonUtil", "parseJson IO e=" + e);
                }
                LogUtil2.debug("GsonUtil", "content = " + responseBody);

                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        result = new Gson().fromJson(responseBody, classOfT);
                    } catch (Exception e) {
                        LogUtil2.debug("GsonUtil", "parseJson--e:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("GsonUtil", "parseJson error=" + e);
            }
        }

        return result;
    }

    /**
     * 上报弹窗的选择结果
     */
    public static void reportCloudDialogResult(String dialogName, boolean result) {
        // Records a single entry, keyed by dialogName, with the value "ok" or "cancel", under the
        // fixed "cloud_dialog" event id.
        Map<String, String> eventMap = new HashMap<>();
        if (result) {
            eventMap.put(dialogName, "ok");
        } else {
            eventMap.put(dialogName, "cancel");
        }
        LogUtil2.debug("StatisticsUtils", " NearMeStatistics.onCommon-eventID: " + "cloud_dialog" +
                " eventMap: " + eventMap);
        NearMeStatistics.onCommon(CloudApplication.appContext, "2020",
                "cloud_dialog", eventMap, false);
    }

    /**
     * 反射调用无返回值的方法
     *
     * @param clazzName   类名
     * @param clazzObject 调用对象
     * @param methodName  方法名
     */
    public static void invokeVoidMethod(String clazzName, Object clazzObject, String methodName, Class[] paramType,
                                        Object[] paramObject) {
        // Works like invokeStringMethod but takes parameter types and values and returns nothing.
        // getMethod finds only public methods. Every exception, including one thrown by the
        // target, is caught and logged. A null clazzObject skips the call silently.
        if (TextUtils.isEmpty(clazzName) || TextUtils.isEmpty(methodName)) {
            LogUtil2.error("InvokeSystemUtils", "getDoInvoke failed. param exception. ");
            return;
        }
        try {
            Class<?> clazz = Class.forName(clazzName);
            if (clazzObject != null) {
                Method invokeMethod = clazz.getMethod(methodName, paramType);
                invokeMethod.setAccessible(true);
                invokeMethod.invoke(clazzObject, paramObject);

            }
        } catch (Exception e) {
            LogUtil2.error("InvokeSystemUtils", "getDoInvoke failed. param exception. " + e.getMessage());
        }
    }

    /**
     * 记录Event(图库业务)
     * @param context 上下文
     * @param category 所属模块
     * @param eventID 事件ID
     * @param eventMap 参数
     */
    public static void reportGalleryEvent(Context context, String category, int eventID, Map<String, String> eventMap) {
        // Logs at verbose level, then sends the int event id as its decimal string, e.g. 20008125
        // becomes "20008125". The application context of context is used, so context must not be
        // null.
        LogUtil2.v("GalleryUserActionStatistics", " NearMeStatistics.onEvent-eventID:" + eventID + " eventMap:"
                + eventMap + " uploadNow:" + false);
        NearMeStatistics.onCommon(context.getApplicationContext(), category, String.valueOf(eventID), eventMap,
                false);
    }

    /**
     * 记录Event
     *
     * @param eventId 事件ID
     * @param label   label
     */
    public static void reportEvent(String eventId, String label) {
        // The two-argument form passes label to the statistics onEvent call; blank ids are dropped
        // just as in the one-argument form.
        if (!CloudUtils2.isBlank(eventId)) {
            NearMeStatistics.onEvent(CloudApplication.appContext, eventId, label);
        }
    }

    /**
     * 记录Event, 带一个取值
     *
     * @param eventId 事件ID
     * @param label   label, 作为取值的键
     * @param value   取值
     */
    public static void reportEvent(String eventId, String label, String value) {
        // Wraps label and value in a one-entry map and sends it as a common event. Example: ("ev",
        // "size", "10") sends {"size": "10"} under "ev".
        if (!CloudUtils2.isBlank(eventId)) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put(label, value);
            reportCommonEvent(eventId, eventMap);
        }
    }

    /**
     * 上报备份操作结果
     *
     * @param result     备份操作结果，0表示失败
     * @param reason     备份操作失败原因
     * @param statusCode http返回的状态码
     */
    public static void reportBackupResult(int result, String reason, int statusCode) {
        // failed_reason is added only when result is 0; result and status_code are always sent, as
        // strings. The event goes out through reportGalleryEvent with a fixed category and event
        // id.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("result", String.valueOf(result));
        if (result == 0) {
            eventParams.put("failed_reason", reason);
        }
        eventParams.put("status_code", String.valueOf(statusCode));
        reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002",
                20008125, eventParams);
    }

    /**
     * 打点上报，用户打开或关闭同步开关
     *
     * @param module 同步模块
     * @param enable 是否打开
     */
    public static void updateSyncState(String module, boolean enable, String label) {
        // Works like scheduleDailySync, but enable picks the enabled or disabled id. A module with
        // no branch here, such as "backup_modules", leaves eventId null, which is still logged and
        // passed on with label.
        if (CloudUtils2.isBlank(module)) {
            return;
        }

        String eventId = null;
        if ("contact".equals(module)) {
            eventId = enable ? "device_contacts_sync_enabled" : "device_contacts_sync_disabled";
        } else if ("note".equals(module)) {
            eventId = enable ? "device_notes_sync_enabled" : "device_notes_sync_disabled";
        } else if ("calendar".equals(module)) {
            eventId = enable ? "device_calendar_sync_enabled" : "device_calendar_sync_disabled";
        } else if ("bookmark".equals(module)) {
            eventId = enable ? "device_bookmark_sync_enabled" : "device_bookmark_sync_disabled";
        } else if ("news".equals(module)) {
            eventId = enable ? "device_news_sync_enabled" : "device_news_sync_disabled";
        } else if ("album".equals(module)) {
            eventId = enable ? "device_gallery_sync_enabled" : "device_gallery_sync_disabled";
        }
        LogUtil2.info("StatisticsUtils", "updateSyncState module = " + module + " , eventId = " + eventId + ", enable = "
                + enable + ", eventTag = " + label);
        CloudUtils.reportEvent(eventId, label);
    }

    /**
     * 将{@code Calendar}转换为日期格式化的字符串
     *
     * @param calendar 日历
     * @return 格式化后的日期字符串
     */
    public static String formatDate(Calendar calendar) {
        // Calendar months are zero-based, hence the +1, and no zero padding is added. Example:
        // month index 2 and day 5 produce a string ending in "-3-5". A null calendar gives "".
        if (calendar == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR));
        builder.append("-");
        builder.append(calendar.get(Calendar.MONTH) + 1);
        builder.append("-");
        builder.append(calendar.get(Calendar.DAY_OF_MONTH));

        return builder.toString();
    }

    /**
     * rsa 加密
     * @param data 明文
     * @param pubKey 公钥
     */
    public static byte[] encryptWithRsa(byte[] data, String pubKey) {
        // The key string becomes bytes through AesCipherUtils.fromHex and is read as an X.509
        // public key. PKCS#1 v1.5 padding limits data to the key size in bytes minus 11, e.g. 245
        // bytes for a 2048-bit key. Any failure, such as oversized data or a bad key, is rethrown
        // as an unchecked RuntimeException wrapping the cause.
        byte[] pubKeyBytes = AesCipherUtils.fromHex(pubKey);

        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = factory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 空字符串替代null
     */
    public static String nullToEmpty(String info) {
        // Only null becomes ""; every other string, empty included, is returned unchanged.
        return info == null ? "" : info;
    }
}
