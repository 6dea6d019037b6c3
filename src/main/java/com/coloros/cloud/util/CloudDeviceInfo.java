/*
 * Static helpers that read device, build, locale and app facts from system properties, Build
 * fields, Locale and the package manager, and turn them into strings for requests. Most are
 * independent lookups. getEncryptedImei uses the same identity source as getImei and chooses
 * hashing by region mark. isUserUnlocked keeps a process-wide flag that, once true, is returned
 * without asking the system again. Failures are logged and replaced by defaults such as an empty
 * string or -1 rather than thrown.
 */
package com.coloros.cloud.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserManager;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.developer.sync.DeviceIdentity;
import com.coloros.cloud.systemlibrary.SystemPropertyReader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import text.LogHelper;

public class CloudDeviceInfo {
    private static final String TAG = "CloudDeviceInfo";
    //unlockedFlag will set true once get true
    private static final AtomicBoolean userUnlockedFlag = new AtomicBoolean(false);
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRegion(Context context) {
        // Defaults to CN when the property is unset, and the code OC is reported as CN too, so
        // callers never see OC.
        String region = SystemPropertyReader.getProperty(context, "persist.sys.oppo.region", "CN");
        if ("OC".equalsIgnoreCase(region)) {
            region = "CN";
        }
        return region;
    }

    public static String getImei(Context context) {
        String imei = "";
        try {
            imei = DeviceIdentity.getImei(context);
        } catch (Exception e) {
            LogHelper.logException("getIMEI Exception = ", e,TAG);
        }
        // A null result ends as an empty string, as an exception does, so callers never get null.
        if (imei == null) imei = "";
        return imei;
    }

    /**
     * 获取加密的IMEI
     * @param context
     * @return
     */
    public static String getEncryptedImei(Context context) {
        String imei = "";
        String encryptedImei = "";
        try {
            imei = DeviceIdentity.getImei(context);
        } catch (Exception exception) {
            LogHelper.logException("getEncryptDeviceIMEI Exception = ", exception,TAG);
        }
        try {
            // The region mark here comes from RuntimeEnvironment, not from getRegionMark below.
            // Only for EUEX is the IMEI replaced by its SHA-256 hex digest with a SHA- prefix;
            // every other region gets the raw IMEI.
            if ("EUEX".equals(RuntimeEnvironment.getRegionMark())) {
                encryptedImei = CloudUtils.sha256Hex(imei);
                // The prefix is added only when hashing produced a non-empty string, so an empty
                // digest stays empty.
                if (!TextUtils.isEmpty(encryptedImei)) {
                    encryptedImei = "SHA-" + encryptedImei;
                }
            } else {
                encryptedImei = imei;
            }
        } catch (NoSuchAlgorithmException exception) {
            // Without a SHA-256 provider the raw IMEI is used instead of failing.
            encryptedImei = imei;
            LogHelper.logException("getEncryptDeviceIMEI Exception = ", exception,TAG);
        }
        if (encryptedImei == null) {
            encryptedImei = "";
            }
         return encryptedImei;
        }


/**
 * @param context
 * @return true if exp
 */

    public static boolean isExpVersion(Context context) {
        // A null context falls back to the application context, so callers without one can still
        // ask.
        if (context == null) {
            context = CloudApplication.appContext;
        }
        PackageManager manager = context.getPackageManager();
        return manager.hasSystemFeature("oppo.version.exp");
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    public static String getLanguageTag() {
        String language = Locale.getDefault().toLanguageTag();
        // The Indonesian tag id-ID is rewritten to in-ID, the older language code; every other tag
        // passes through unchanged.
        if ("id-ID".equalsIgnoreCase(language)) {
            language = "in-ID";
        }
        return language;
    }

    public static String getRegionMark() {
        String regionMark = SystemPropertyReader.getProperty(CloudApplication.appContext,"ro.oppo.regionmark", "");
        // When the primary region-mark property is empty, a second property is read instead; both
        // paths rewrite OC to CN. The fallback may itself be empty, and then an empty string is
        // returned.
        if (TextUtils.isEmpty(regionMark)){
            String oppoAfterSaleRegion = SystemPropertyReader.getProperty(CloudApplication.appContext,"ro.oppo.aftersale.region", "");
            if ("OC".equalsIgnoreCase(oppoAfterSaleRegion)) {
                oppoAfterSaleRegion = "CN";
            }
            LogHelper.logValue("getOppoAfterSaleRegion() = ",oppoAfterSaleRegion,TAG);
            return oppoAfterSaleRegion;
        }else {
            if ("OC".equalsIgnoreCase(regionMark)) {
                regionMark = "CN";
            }
            return regionMark;
        }
    }

    public static String getOtaVersion() {
        return SystemPropertyReader.getProperty(CloudApplication.appContext,"ro.build.version.ota");
    }

    /**
     * 获取中文区
     */
    public static boolean isChineseLocale() {
        // Compares the full language tag, so zh-CN and zh-TW match but zh-HK or a script tag such
        // as zh-Hans-CN do not.
        return "zh-CN".equals(CloudDeviceInfo.getLanguageTag())
                || "zh-TW".equals(CloudDeviceInfo.getLanguageTag());
    }

    /**
     * 获取app的版本号
     *
     * @param context
     * @return
     */
    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays -1 when the package lookup fails, so the method returns the string -1 rather than
        // throwing.
        int code = -1;
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logException("getAPPVersionCode catch = ", e,TAG);
        }
        return Integer.toString(code);
    }

    /**
     * 获取用户是否已解锁
     *
     * @param context
     * @return boolean
     */
    public static boolean isUserUnlocked(Context context) {
        // unlockedFlag should be false at begin time
        boolean unlocked = userUnlockedFlag.get();
        // Only a cached true short-circuits; a stored false is checked again on every call, so the
        // flag latches once the user unlocks.
        if (unlocked) {
            return unlocked;
        }

        if (context == null) {
            // Without a context the system cannot be asked, so false is returned unless true was
            // cached.
            return unlocked;
        }

        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager != null) {
            unlocked = userManager.isUserUnlocked();
        }
        if (!unlocked) {
            LogUtil2.warning(TAG, "isUserUnlocked = " + unlocked);
        }
        // A false result is stored too, but because only true short-circuits, the next call
        // queries the system again.
        userUnlockedFlag.set(unlocked);
        return unlocked;
    }

    /**
     * 获取系统版本号 "V1.0.0"
     *
     * @return
     */
    public static String getOpporomVersion() {
        String osVersion = SystemPropertyReader.getProperty(CloudApplication.appContext,"ro.build.version.opporom");
        // An empty or unset property yields the fixed V1.0.0 fallback.
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }
        return "V1.0.0";
    }

    /**
     * 获取品牌名称
     *
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel(){
        return Build.MODEL;
    }

    public static String getMarketName(){
        String market = SystemPropertyReader.getProperty(CloudApplication.appContext,"ro.oppo.market.name");
        // Falls back to the build model when no market name property is set. The result is then
        // URL-encoded as UTF-8 so it fits in a query; for example, Model 5 becomes Model+5.
        if(TextUtils.isEmpty(market)){
            market = Build.MODEL;
        }
        if(!TextUtils.isEmpty(market)){
            try {
                market = URLEncoder.encode(market, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return market;
    }
}
