/*
 * Holds the fixed module and package tables of the sync feature, answers membership and capability
 * questions about them, and builds SyncRequest objects from parsed configuration. The static
 * helpers scan the constant arrays, or query the package manager and settings on each call, so
 * their answers follow whatever is installed at that moment. The single instance comes from
 * getInstance and owns a SyncJsonConfigParser. The four instance methods each resolve that
 * parser's config for a module, sync type and request source. The three request builders among
 * them then layer per-call overrides on top.
 */
package com.coloros.cloud.policy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.file.SyncFilesLimitHelper;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

import java.util.List;

public class SyncConfigManager {
    private static final String TAG = "SyncConfigManager";

    /**
     * 已知的同步相关应用包名
     */
    private static final String[] supportedPackages = {
            "com.android.contacts",
            "com.android.calendar",
            "com.nearme.note",
            "com.coloros.note",
            "com.android.browser",
            "com.coloros.browser",
            "com.nearme.browser",
            "com.android.providers.telephony",
            "com.android.providers.settings",
            "com.coloros.gallery3d",
            "com.oppo.launcher",
            "com.oppo.ocloudsdkdemo",
    };
    /**
     * 所有支持同步的模块
     */
    private static final String[] allModules = {
            "sms",
            "bookmark",
            "news",
            "record",
            "wifi",
            "calendar",
            "calendar_share",
            "note",
            "contact",
            "setting",
            "calllogs",
            "album",
            "app_layout",
            "test_demo",
    };

    /**
     * 共享模块
     */
    private static final String[] shareModules = {
            "calendar_share",
            "album_share"};


    /**
     * 支持软删除的模块
     */
    private static final String[] softDeleteModules = {
            "contact",
            "note",
            "calendar",
            "calendar_share",
            "bookmark",
            "news",
            "record",
            "wifi",
            "album"};

    /**
     * 默认的同步模块
     */
    private static final String[] basicModules = {
            "app_layout",
            "calllogs",
            "sms",
            "setting"};

    /**
     * RuntimeEnvironment.isOppoExp 时使用的同步模块
     */
    private static final String[] restrictedModules = {
            "calllogs",
            "sms",
            "setting"};

    /**
     * Read only by isCoreModule; unlike basicModules it also contains contact.
     */
    private static final String[] coreModules = {
            "contact",
            "calllogs",
            "sms",
            "setting",
            "app_layout"};

    // 有对应包名的模块
    private static final String[] softSupportModules = {
            "contact",
            "calendar",
            "calendar_share",
            "note",
            "bookmark",
            "news",
            "record",
            "wifi",
            "sms",
            "setting",
            "calllogs",
            "app_layout",
            "test_demo"
    };

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile SyncConfigManager instance = null;
    private final Context context;
    /**
     * Built once in the constructor; every instance method that builds or reads a request resolves
     * its SyncConfig through it.
     */
    private SyncJsonConfigParser parser;

    /**
     * Reached only through getInstance, so applyConfig and the SyncPolicy load run once for the
     * lifetime of the singleton.
     */
    private SyncConfigManager(Context context) {
        this.context = context;
        parser = new SyncJsonConfigParser(context);
        parser.applyConfig();
        SyncPolicy.sInstance.load(context);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances. Only the application context is kept, so a passed Activity is not retained by the
     * singleton.
     */
    public static SyncConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncConfigManager.class) {
                if (instance == null) {
                    instance = new SyncConfigManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the shared static array itself, so callers must not modify its elements.
     */
    public static String[] getSoftDeleteModules() {
        return softDeleteModules;
    }

    /**
     * Linear equals scan against constants, so a null module yields false here and in the other
     * lookup helpers below.
     */
    public static boolean isSoftDeleteModule(String module) {
        for (String softDeleteModule : softDeleteModules) {
            if (softDeleteModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With RuntimeEnvironment.isOppoExp set, app_layout drops out and only calllogs, sms and
     * setting remain; otherwise all four basic modules are returned.
     */
    public static String[] getSyncModules() {
        if (RuntimeEnvironment.isOppoExp) {
            return restrictedModules;
        }
        return basicModules;
    }

    public static boolean isSupportedPackage(String pkg) {
        for (String supportedPackage : supportedPackages) {
            if (supportedPackage.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The answer depends on RuntimeEnvironment.isOppoExp through getSyncModules; for example
     * app_layout counts only when that flag is false.
     */
    public static boolean isInSyncModules(String module) {
        for (String syncModule : getSyncModules()) {
            if (syncModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBasicModule(String module) {
        for (String basicModule : basicModules) {
            if (basicModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCoreModule(String module) {
        for (String coreModule : coreModules) {
            if (coreModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isShareModule(String module) {
        for (String shareModule : shareModules) {
            if (shareModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If com.coloros.note is installed the answer is true with no version check; otherwise
     * com.nearme.note must be installed with a version code strictly above 460, so 460 itself
     * gives false and 461 gives true.
     */
    public static boolean isNoteSoftDeleteSupported(Context context) {
        if (isColorOsNoteSoftDeleteSupported(context)) return true;

        if (!CloudUtils2.isPackageInstalled(context, "com.nearme.note")) {
            return false;
        }

        int versionCode = CloudUtils2.getVersionCode(context, "com.nearme.note");
        final boolean ret = versionCode > 460;
        LogUtil2.info(TAG, "isNoteSoftDeleteSupported, versionCode=" + versionCode + " ret=" + ret);
        return ret;
    }

    /**
     * Same shape as isNoteSoftDeleteSupported, but the fallback package needs version code 5023 or
     * higher: 5022 gives false, 5023 gives true.
     */
    public static boolean isNoteSoftChangeSwitchSupported(Context context) {
        if (isColorOsNoteSoftDeleteSupported(context)) {
            return true;
        }

        if (!CloudUtils2.isPackageInstalled(context, "com.nearme.note")) {
            return false;
        }

        int versionCode = CloudUtils2.getVersionCode(context, "com.nearme.note");
        final boolean ret = versionCode >= 5023;
        LogUtil2.info(TAG, "isNoteSoftSupportedChangeSwitch, versionCode = " + versionCode + " ret=" + ret);
        return ret;
    }

    /**
     * Either of the two alternative browser packages alone answers true. At the isOppoBrowser call
     * both of those checks have already returned false, so the answer then rests on the stock
     * browser's TA_APPKEY meta-data and finally on its version code being at least 75.
     */
    public static boolean isBookmarkSoftDeleteSupported(Context context) {
        if (isOppoBrowserSoftDeleteSupported(context)) {
            return true;
        }
        if (isRealmeBrowserSoftDeleteSupported(context)) {
            return true;
        }

        if (!CloudUtils2.isPackageInstalled(context, "com.android.browser")) return false;

        if (!isOppoBrowser(context)) return false;

        int newVersionCode = CloudUtils2.getVersionCode(context, "com.android.browser");
        final boolean ret = newVersionCode >= 75;
        LogUtil2.info(TAG, "isBookmarkSoftDeleteSupported, versionCode=" + newVersionCode + " ret=" + ret);
        return ret;
    }

    /**
     * Gate used by getPackageForModule; album is not listed, so it maps to an empty package name.
     */
    public static boolean isSoftSupportModule(String module) {
        for (String softSupportModule : softSupportModules) {
            if (softSupportModule.equals(module)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the package is installed; its version is not checked.
     */
    public static boolean isColorOsNoteSoftDeleteSupported(Context context) {
        final boolean ret = CloudUtils2.isPackageInstalled(context, "com.coloros.note");
        LogUtil2.info(TAG, "isNoteSoftDeleteSupported ret = " + ret);
        return ret;
    }

    /**
     * The install check runs first, so a missing calendar package returns false without querying
     * services.
     */
    public static boolean isCalendarSoftDeleteSupported(Context context) {
        if (!CloudUtils2.isPackageInstalled(context, "com.android.calendar")) {
            return false;
        }

        boolean ret = false;
        // Asks the package manager for services inside the calendar package that handle this
        // action; at least one match means support.
        Intent intent = new Intent("com.coloros.cloud.OPPO_SYNC_MODULE");
        intent.setPackage("com.android.calendar");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
        // A null list is treated like an empty one and leaves the result false.
        if (services != null) {
            ret = services.size() > 0;
        }
        LogUtil2.info(TAG, "isCalendarSoftDeleteSupported ret= " + ret);
        return ret;
    }

    /**
     * Returns -1 both when the package is absent and when reading the secure setting throws, so
     * callers cannot tell those cases apart; an installed package with no stored value yields 0,
     * the default passed to getInt.
     */
    public static int getFindPhoneSwitch(Context context) {
        if (!CloudUtils2.isPackageInstalled(context, "com.coloros.findmyphone")) {
            // -1: findmyphone not installed
            return -1;
        }
        try {
            int switchValue = Settings.Secure.getInt(context.getContentResolver(),
                    "findmyphone_switch", 0);
            return switchValue;
        } catch (Exception e) {
            LogUtil2.error(TAG, "isFindPhoneOpen, e: " + e.getMessage());
        }
        return -1;
    }

    /**
     * 构建上传任务的请求
     */
    public SyncRequest createSyncRequest(int extraFlag, String module, int syncType, int requestSource) {
        // Base values come from the parsed config first; the manual and repeat-rule branches below
        // overwrite some of them, so this order has to stay.
        SyncConfig syncConfig = parser.getSyncConfig(module, syncType, requestSource);

        SyncRequest.SyncRequestBuilder builder = new SyncRequest.SyncRequestBuilder(module);

        long commitTime = System.currentTimeMillis();
        builder.setCommitTime(commitTime);

        builder.setExecuteDelay(syncConfig.getExecuteDelay());
        builder.setCharging(syncConfig.isRequiredCharging());
        builder.setExtraFlags(extraFlag);
        // for the note module, we should get sync big file state from settings switch
        if ("note".equals(module)) {
            builder.setNetworkType(CloudUtils.getBigFileAutoSyncState(CloudApplication.appContext, module));
        } else {
            builder.setNetworkType(syncConfig.getRequiredNetworkType());
        }
        builder.setRetryTimes(syncConfig.getRetryTimes());
        builder.setSyncType(syncType);
        builder.setRequestSource(requestSource);

        // Manual requests replace the config values set above with delay 0, no charging
        // requirement and the device's current network type. The else branch runs only for sources
        // that isValidSourceType accepts.
        if (SyncRequest.isManualSourceType(requestSource)) {
            // 手动备份一次性快速执行
            builder.setExecuteDelay(0L);
            builder.setCharging(false);
            builder.setNetworkType(AppComponentImpl.getInstance().getDeviceManager().getNetworkType());
        } else if (SyncRequest.isValidSourceType(requestSource)) {
            long lastMills = PrefUtils.getSyncLastTime(context,
                    module, syncType);
            LogUtil2.info(TAG, "lastMills:" + lastMills + ", module=" + module + ", syncType=" + syncType);
            // The repeat rule delays only sync type 0 in a module returned by getSyncModules. Only
            // the rule's presence is tested; the day count comes from SyncFilesLimitHelper.
            if (syncConfig.getRepeatRule() != null && syncType == 0) {
                String[] syncModules = getSyncModules();
                for (String syncModule : syncModules) {
                    if (syncModule.equals(module)) {
                        SyncFilesLimitHelper.LimitValues helper = SyncFilesLimitHelper.getLimitValues();
                        // Example: last sync at time L with a 7-day rule gives target L +
                        // 604800000; a commit two days later (L + 172800000) makes execTime
                        // 432000000 ms, five days. When execTime is zero or negative the config
                        // delay stays in place.
                        long target = lastMills + (helper.getAutoCloudBackupRepeatRule() * 86400000L);
                        long execTime = target - commitTime;
                        if (execTime > 0) {
                            builder.setExecuteDelay(execTime);
                        }
                        break;
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * 延迟执行上传任务
     */
    public SyncRequest createDelayedSyncRequest(int extraFlag, String module, int syncType, int requestSource,
                                                long syncTime) {
        // Here the config supplies only the retry count. Delay, charging, network type and source
        // are fixed by this method. The lookup uses the caller's requestSource, not the constant
        // set further down.
        SyncConfig syncConfig = parser.getSyncConfig(module, syncType, requestSource);

        SyncRequest.SyncRequestBuilder builder = new SyncRequest.SyncRequestBuilder(module);

        long commitTime = System.currentTimeMillis();
        builder.setCommitTime(commitTime);

        // The delay is the distance from now to syncTime; a syncTime already past gives a negative
        // value.
        builder.setExecuteDelay(syncTime - commitTime);
        builder.setCharging(false);

        // for the note module, we should get sync big file state from settings switch
        if ("note".equals(module)) {
            builder.setNetworkType(CloudUtils.getBigFileAutoSyncState(CloudApplication.appContext, module));
        } else {
            builder.setNetworkType(1);
        }
        builder.setRetryTimes(syncConfig.getRetryTimes());
        builder.setSyncType(syncType);

        builder.setRequestSource(1114112);
        return builder.build();
    }

    /**
     * 根据新的请求源更新任务
     */
    public SyncRequest updateSyncRequest(SyncRequest oldRequest, int request) {
        // Rebuilds oldRequest under the config for the new request value. Only the execute delay
        // comes from that config; id, charging, network type and account are copied from
        // oldRequest.
        String module = oldRequest.getModule();
        int syncType = oldRequest.getSyncType();
        SyncRequest.SyncRequestBuilder builder = new SyncRequest.SyncRequestBuilder(module);
        SyncConfig syncConfig = parser.getSyncConfig(module, syncType, request);
        LogUtil2.info(TAG, "updateSyncRequest() syncConfig = " + syncConfig.toString());

        builder.setExecuteDelay(syncConfig.getExecuteDelay());
        // Mutates oldRequest before its retry count is copied, so the new request carries one
        // retry fewer and oldRequest is left decremented too.
        oldRequest.decrementRetryTimes();

        builder.setRequestId(oldRequest.getRequestId());
        builder.setCharging(oldRequest.isCharging());
        builder.setNetworkType(oldRequest.getNetworkType());
        builder.setAccountId(oldRequest.getAccountId());
        builder.setRetryTimes(oldRequest.getRetryTimes());
        builder.setCommitTime(System.currentTimeMillis());
        builder.setSyncType(syncType);
        // 更新备份和恢复的传入，低16bit
        boolean hasSourceFlag = (request & 0xFFFF) != 0;
        if (hasSourceFlag) {
            // 保留旧请求源的高16bit，低16bit替换成新的请求源
            int nowSource = oldRequest.getRequestSource() & (~0xFFFF);
            builder.setRequestSource(nowSource | (request & 0xFFFF));
        } else {
            builder.setRequestSource(request);
        }
        return builder.build();
    }

    public int getSyncFlags(String module, int syncType, int request) {
        // Returns the retry count of the resolved config. A missing config is created and cached
        // by the parser as a side effect.
        return parser.getSyncConfig(module, syncType, request).getRetryTimes();
    }


    public static final String[] getAllModules() {
        return allModules;
    }

    public static boolean isModuleSupported(Context context, String module) {
        // Only note, bookmark and news get a package check; every other non-null name returns
        // true, including one absent from allModules.
        if (module == null) {
            return false;
        }
        if (module.equals("note")) {
            return isNoteSoftDeleteSupported(context);
        } else if (module.equals("bookmark")) {
            return isBookmarkSoftDeleteSupported(context);
        } else if (module.equals("news")) {
            return isNewsSoftDeleteSupported(context);
        }
        return true;
    }

    /**
     * 根据预设的模块与包名对应表
     */
    public static String getPackageForModule(String module) {
        // Modules outside softSupportModules return an empty string, as do listed modules without
        // a branch below, such as setting and app_layout. The installation checks read
        // CloudApplication.appContext, so it must already be set.
        if (isSoftSupportModule(module)) {
            // Browser modules prefer com.coloros.browser, then com.nearme.browser, then fall back
            // to com.android.browser, in the same order as getBrowserPackage.
            if ("bookmark".equals(module)) {
                if (isOppoBrowserSoftDeleteSupported(CloudApplication.appContext))
                    return "com.coloros.browser";
                else if (isRealmeBrowserSoftDeleteSupported(CloudApplication.appContext)) {
                    return "com.nearme.browser";
                } else
                    return "com.android.browser";
            } else if ("news".equals(module)) {
                if (isOppoBrowserSoftDeleteSupported(CloudApplication.appContext))
                    return "com.coloros.browser";
                else if (isRealmeBrowserSoftDeleteSupported(CloudApplication.appContext)) {
                    return "com.nearme.browser";
                } else
                    return "com.android.browser";
            } else if ("note".equals(module)) {
                if (isColorOsNoteSoftDeleteSupported(CloudApplication.appContext))
                    return "com.coloros.note";
                else
                    return "com.nearme.note";
            } else if ("calendar_share".equals(module)) {
                // calendar and calendar_share resolve to the same provider package, as contact and
                // calllogs do below.
                return "com.android.providers.calendar";
            } else if ("calendar".equals(module)) {
                return "com.android.providers.calendar";
            } else if ("contact".equals(module) ||
                    "calllogs".equals(module)) {
                return "com.android.providers.contacts";
            } else if ("sms".equals(module)) {
                return "com.android.providers.telephony";
            } else if ("record".equals(module)) {
                return "com.coloros.soundrecorder";
            } else if ("wifi".equals(module)) {
                return "com.coloros.wifibackuprestore";
            } else if ("test_demo".equals(module)) {
                return "com.oppo.ocloudsdkdemo";
            } else {
                return "";
            }
        }
        return "";
    }

    public static String getBrowserPackage() {
        // Decided from installed packages only; unlike isBookmarkSoftDeleteSupported it never
        // looks at the fallback browser's version or meta-data.
        if (isOppoBrowserSoftDeleteSupported(CloudApplication.appContext))
            return "com.coloros.browser";
        else if (isRealmeBrowserSoftDeleteSupported(CloudApplication.appContext))
            return "com.nearme.browser";
        else {
            return "com.android.browser";
        }
    }

    public static boolean isOppoBrowserSoftDeleteSupported(Context context) {
        final boolean ret = CloudUtils2.isPackageInstalled(context, "com.coloros.browser");
        LogUtil2.info(TAG, "isNoteSoftDeleteSupported ret = " + ret);
        return ret;
    }


    public static boolean isNewsSoftDeleteSupported(Context context) {
        // Same gate as isBookmarkSoftDeleteSupported, except that the fallback browser needs
        // version code 47000 or higher instead of 75.
        if (isOppoBrowserSoftDeleteSupported(context)) {
            return true;
        }

        if (isRealmeBrowserSoftDeleteSupported(context)) {
            return true;
        }

        if (!CloudUtils2.isPackageInstalled(context, "com.android.browser")) return false;

        if (!isOppoBrowser(context)) return false;

        int newVersionCode = CloudUtils2.getVersionCode(context, "com.android.browser");
        final boolean ret = newVersionCode >= 47000;
        LogUtil2.info(TAG, "isNewsSoftDeleteSupported, versionCode = " + newVersionCode + " ret = " + ret);
        return ret;
    }

    public static boolean isRealmeBrowserSoftDeleteSupported(Context context) {
        final boolean ret = CloudUtils2.isPackageInstalled(context, "com.nearme.browser");
        LogUtil2.info(TAG, "isNoteSoftDeleteSupported ret = " + ret);
        return ret;
    }

    public static boolean isWifiOcloudSupported(Context context) {
        // A null context returns false before any lookup. Any stored value other than -1 counts as
        // support, including 0. An absent setting reads as the default -1 and gives false.
        if (context == null) return false;
        final boolean ret = Settings.Global.getInt(context.getContentResolver(), "global.wifi.ocloud.support", -1) != -1;
        return ret;
    }

    private static boolean isOppoBrowser(Context context) {
        // True if either alternative browser package is installed; otherwise the TA_APPKEY
        // meta-data of com.android.browser must equal a fixed literal. A missing package, or a
        // null metaData bundle that makes getString throw, is caught and yields false. An absent
        // key gives null, which the isEmpty test turns into false.
        try {
            if (isOppoBrowserSoftDeleteSupported(context)) {
                LogUtil2.info(TAG, "isOppoBrowser " +
                        "isNewBrowserSoftDeleteSupported or isRealmeBrowserSoftDeleteSupported is true.");
                return true;
            }
            if (isRealmeBrowserSoftDeleteSupported(context)) {
                LogUtil2.info(TAG, "isOppoBrowser " +
                        "isNewBrowserSoftDeleteSupported or isRealmeBrowserSoftDeleteSupported is true.");
                return true;
            }
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo("com.android.browser",
                    PackageManager.GET_META_DATA);
            String uid = ai.metaData.getString("TA_APPKEY");
            return !TextUtils.isEmpty(uid) && "YOUR_TA_APPKEY".equals(uid);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil2.error(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            return false;
        } catch (NullPointerException e) {
            LogUtil2.error(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks allModules, which has no album_share, so that name is unknown here even though
     * isShareModule accepts it.
     */
    public static boolean isKnownModule(String module) {
        for (String knownModule : allModules) {
            if (knownModule.equals(module)) {
                return true;
            }
        }
        return false;
    }
}
