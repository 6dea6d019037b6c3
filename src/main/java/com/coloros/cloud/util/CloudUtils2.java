/*
 * Static Android helpers: number parsing with fallbacks, toasts, device state queries (lock
 * screen, screen, Wi-Fi security, top task, packages), size and date formatting, UTF-8 file I/O,
 * and directories under the app's files dir. The keyguard, power, Wi-Fi and activity services are
 * cached in static fields on first use, and acquireWakeLock works only after setAppContext has
 * run. The directory helpers serialize on the class lock. The grant*Uri methods go through
 * makeUriWithPermission, which creates files/<parent>/<module> via getSyncDataDirPath and grants
 * another package access to its content URI. createTmpRecoveryFilePath names recovery temp files
 * and deleteRecoveryTmpFiles removes them per module.
 */
package com.coloros.cloud.util;

import text.LogHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.coloros.cloud.FileProvider;
import com.coloros.cloud.developer.DeveloperRuntime;
import com.coloros.cloud.share.album.db.SharedAlbumEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CloudUtils2 {
    /**
     * Filled by the first non-null Context passed to getTopPackageName and reused for every later
     * call, whatever context those calls pass.
     */
    private static ActivityManager activityManager;

    /**
     * Stays null until setAppContext runs; only acquireWakeLock reads it, so that method returns
     * null before then.
     */
    private static Context appContext;
    /**
     * Like activityManager, these service caches are filled by the first non-null Context given to
     * their query method and reused afterwards.
     */
    private static KeyguardManager keyguardManager;
    private static PowerManager powerManager;
    private static WifiManager wifiManager;

    /**
     * Returns null until setAppContext has been called. The caller owns the lock and must release
     * it; the timeout timeoutMillis is in milliseconds and frees it anyway.
     */
    public static PowerManager.WakeLock acquireWakeLock(String tag, int timeoutMillis) {
        if (appContext == null) {
            return null;
        }
        // The power service is looked up on each call here rather than taken from the powerManager
        // cache.
        PowerManager.WakeLock newWakeLock = ((PowerManager) appContext.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        newWakeLock.acquire(timeoutMillis);
        return newWakeLock;
    }

    /**
     * Whitespace-only strings count as blank, so "  " returns true, while TextUtils.isEmpty used
     * elsewhere in this class treats them as non-empty.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Returns 0 for blank or unparsable input and logs the parse error. Integer.parseInt does not
     * trim, so " 12" yields 0 while "12" yields 12, and a real "0" looks the same as a failure.
     */
    public static int parseIntOrZero(String text) {
        int value = 0;
        if (isBlank(text)) {
            return 0;
        }
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            LogUtil2.error("Utils", "error, NumberFormatException:" + e.getMessage());
        }
        return value;
    }

    /**
     * The context is held in a static field for the life of the process, so an Activity passed
     * here stays reachable after it finishes.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null context gives false; otherwise it reports whether the lock screen is currently shown,
     * using the cached KeyguardManager.
     */
    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            return false;
        }
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
        }
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Uses the cached PowerManager's isScreenOn; a null context gives false rather than throwing.
     */
    public static boolean isScreenOn(Context context) {
        if (context == null) {
            return false;
        }
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService("power");
        }
        return powerManager.isScreenOn();
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity appears. A null
     * context, or a chain that ends in a context that is not a wrapper, returns null.
     */
    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        while (true) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            ContextWrapper contextWrapper = (ContextWrapper) context;
            context = contextWrapper.getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
    }

    /**
     * Delegates to parseLongOrNull, so blank or malformed text yields defaultValue: ("abc", 7)
     * returns 7 and ("42", 7) returns 42.
     */
    public static long parseLongOrDefault(String text, long defaultValue) {
        Long parseLongOrNull = parseLongOrNull(text);
        return parseLongOrNull != null ? parseLongOrNull.longValue() : defaultValue;
    }

    /**
     * Returns null instead of throwing on blank or malformed input; unlike parseIntOrZero, the
     * NumberFormatException is swallowed without logging.
     */
    public static Long parseLongOrNull(String text) {
        if (!isBlank(text)) {
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * Finds the saved configuration whose SSID (quotes stripped on both sides) and network id both
     * match the current connection. It is reported encrypted when any of the listed key-management
     * bits is set or a first WEP key exists. Missing connection info, no saved networks or no
     * match all give false.
     */
    public static boolean isCurrentWifiEncrypted(Context context) {
        if (context == null) {
            return false;
        }
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService("wifi");
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (!(configuredNetworks == null || connectionInfo == null)) {
            String trimQuotes = trimQuotes(connectionInfo.getSSID());
            for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                // Matching the network id as well as the SSID keeps apart two saved profiles that
                // share a name.
                if (trimQuotes.equals(trimQuotes(wifiConfiguration.SSID)) && connectionInfo.getNetworkId() == wifiConfiguration.networkId) {
                    return (wifiConfiguration.allowedKeyManagement.get(1) || wifiConfiguration.allowedKeyManagement.get(2) || wifiConfiguration.allowedKeyManagement.get(3) || wifiConfiguration.allowedKeyManagement.get(10) || wifiConfiguration.allowedKeyManagement.get(11) || wifiConfiguration.wepKeys[0] != null) ? true : false;
                }
            }
            return false;
        }
        return false;
    }

    public static void showShortToastById(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for at most one running task and returns the package of its top activity. It returns
     * null when the context is null, the list is empty or the task has no top activity.
     */
    public static String getTopPackageName(Context context) {
        if (context == null) {
            return null;
        }
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService("activity");
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() <= 0) {
            return null;
        }
        ComponentName componentName = runningTasks.get(0).topActivity;
        if (componentName != null) {
            return componentName.getPackageName();
        }
        return null;
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the absolute path of files/<subdirName> and creates that single level with mkdir. It
     * returns null for a null context, a missing files dir or a failed mkdir. The method monitor
     * and the explicit block are the same class lock, so the nested acquire is reentrant.
     */
    private static synchronized String getOrCreateFilesSubdir(Context context, String subdirName) {
        String path = null;
        synchronized (CloudUtils2.class) {
            if (context != null) {
                File filesDir = context.getFilesDir();
                if (filesDir != null && filesDir.exists() && filesDir.isDirectory()) {
                    File file = new File(filesDir.getAbsolutePath(), subdirName);
                    if (file.exists() || file.mkdir()) {
                        path = file.getAbsolutePath();
                    } else {
                        LogUtil2.error("Utils", "getTmpDirPath make tmpRecoveryDir failed");
                    }
                }
            }
        }
        return path;
    }

    public static void showLongToastById(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * The lookup sits inside the try, so any failure, not only NameNotFoundException, is logged
     * and reported as not installed. The context must be non-null because getPackageManager is
     * called before the try.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            LogHelper.errorWithException("isPackageInstalled, e=", e, "Utils");
            return false;
        }
    }

    /**
     * Grants access to files/dict_data/<DictName> and creates that directory when needed; see
     * makeUriWithPermission.
     */
    public static boolean grantDictDataUri(Context context, String packageName, String DictName) {
        return makeUriWithPermission(context, packageName, DictName, "dict_data");
    }

    /**
     * Returns 0 when the package is not found.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.errorWithException("getVersionCode, e=", e, "Utils");
            return 0;
        }
    }

    /**
     * Path of files/tmp_recovery_ocr, created on demand; null under the same conditions as
     * getOrCreateFilesSubdir.
     */
    public static synchronized String getTmpRecoveryOcrDirPath(Context context) {
        String orCreateFilesSubdir;
        synchronized (CloudUtils2.class) {
            orCreateFilesSubdir = getOrCreateFilesSubdir(context, "tmp_recovery_ocr");
        }
        return orCreateFilesSubdir;
    }

    /**
     * Treats size as bytes by passing a unit of 1. For example, 1536 becomes "2 KB" because
     * kilobytes are shown without decimals and rounded half up.
     */
    public static String formatFileSize(long size, Context context) throws IllegalArgumentException {
        return formatSizeWithUnit(size, 1, context);
    }

    /**
     * Empties files/<syncDATAstr>/<fileName> by deleting each direct child; the directory itself
     * stays. File.delete removes a child subdirectory only if it is already empty. A null context
     * or missing files dir does nothing, and a missing target only logs a warning.
     */
    public static void deleteSyncData(Context context, String fileName, String syncDATAstr) {
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null && filesDir.exists() && filesDir.isDirectory()) {
                File file = new File(filesDir.getAbsolutePath() + "/" + syncDATAstr, fileName);
                if (file.exists()) {
                    String[] sData = file.list();
                    if (sData != null) {
                        int len = sData.length;
                        for (int i = 0; i < len; i++) {
                            String data = sData[i];
                            if (!TextUtils.isEmpty(data)) {
                                File f = new File(file, data);
                                if (f.exists()) {
                                    f.delete();
                                } else {
                                    LogHelper.warnWithValue("deleteSyncData file not exists fileName = ", data, "Utils");
                                }
                            }
                        }
                    }
                    return;
                }
                LogUtil2.warning("Utils", "deleteSyncData filesDir syncData.exists() = false");
            }
        }
    }

    /**
     * 返回格式化过的文件长度
     */
    public static String formatSizeWithUnit(long size, long kOrB, Context context) throws IllegalArgumentException {
        // kOrB is the byte size of one unit of size and divides every threshold, so with kOrB 1024
        // a size of 2048 means 2 MB. From MB upward, results keep at most one decimal and use the
        // context locale's separator. Sizes at or above 1024^6/kOrB throw
        // IllegalArgumentException.
        String result = "";
        String number;
        //（字节）
        if (0L <= size && size < Math.pow(1024d, 2) / kOrB) {
            if (kOrB == 1) {//Byte
                if (size < 1024) {
                    result = size + " B";
                } else {
                    result = formatNumber(size / 1024d, "0", true, context) + " KB";
                }
            } else if (kOrB == 1024) {//KB
                result = size + " KB";
            } else {
                result = "0" + " MB";
            }
        }

        // (兆)
        else if (size < (Math.pow(1024d, 2) * 1000) / kOrB) {
            number = formatNumber(size / (Math.pow(1024d, 2) / kOrB), "0.#", true, context);
            result = number + " MB";
        } else if (size < (Math.pow(1024d, 3) * 1)  / kOrB) {
            number = formatNumber(size / (Math.pow(1024d, 3) / kOrB), "0.#", true, context);
            result = number + " GB";
        }// (吉)
        else if (size < (Math.pow(1024d, 4) * 1) / kOrB) {
            number = formatNumber(size / (Math.pow(1024d, 3) / kOrB), "0.#", true, context);
            result = number + " GB";
        }// （太）
        else if (size < (Math.pow(1024d, 5) * 1) / kOrB) {
            number = formatNumber(size / (Math.pow(1024d, 4) / kOrB), "0.#", true, context);
            result = number + " TB";
        } else if (size < (Math.pow(1024d, 6) * 1) / kOrB) {// (拍)
            number = formatNumber(size / (Math.pow(1024d, 5) / kOrB), "0.#", true, context);
            result = number + " PB";
        } else {
            throw new IllegalArgumentException("the value of the incoming is wrong");
        }
        return result;
    }

    /**
     * Reads the package's ApplicationInfo and tests the lowest flags bit,
     * ApplicationInfo.FLAG_SYSTEM. A null context, empty package name or unknown package gives
     * false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        ApplicationInfo applicationInfo;
        if (!(context == null || TextUtils.isEmpty(packageName))) {
            try {
                applicationInfo = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil2.warning("Utils", "isSystemApp NameNotFoundException, packageName is " + packageName + " return false");
                return false;
            }
            if (applicationInfo != null && (applicationInfo.flags & 1) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as grantDictDataUri, but the directory lives under the sync_data parent.
     */
    public static boolean grantSyncDataUri(Context context, String packageName, String moduleName) {
        return makeUriWithPermission(context, packageName, moduleName, "sync_data");
    }

    /**
     * tag is the leaf directory and dataDirName its parent under getFilesDir. Both levels are created
     * on demand. Returns null on an empty tag, a null context, or a failed mkdir.
     */
    public static synchronized String getSyncDataDirPath(Context context, String tag, String dataDirName) {
        synchronized (CloudUtils2.class) {
            if (TextUtils.isEmpty(tag)) {
                LogUtil2.error("Utils", "getSyncDataDirPath module is empty");
                return null;
            } else if (context != null) {
                File filesDir = context.getFilesDir();
                if (filesDir != null && filesDir.exists() && filesDir.isDirectory()) {
                    File file = new File(filesDir.getAbsolutePath(), dataDirName);
                    // An existing directory is reused. mkdir creates only one level, which works
                    // because filesDir was confirmed to exist just above.
                    if (file.exists() || file.mkdir()) {
                        File moduleSyncDataDir = new File(file.getAbsolutePath(), tag);
                        if (!moduleSyncDataDir.exists() && !moduleSyncDataDir.mkdir()) {
                            LogUtil2.error("Utils", "getSyncDataDirPath make module sync dir failed, moduleSyncDataDir = " + moduleSyncDataDir);
                            return null;
                        } else if (moduleSyncDataDir != null) {
                            return moduleSyncDataDir.getAbsolutePath();
                        }
                    } else {
                        LogUtil2.error("Utils", "getSyncDataDirPath make sync dir failed, filesDir = " + filesDir);
                    }
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Removes one pair of surrounding double quotes, which WifiInfo SSIDs may carry, so a quoted
     * and an unquoted Home compare equal. A lone quote character is kept because the length must
     * exceed 1, and null or empty input gives an empty string.
     */
    private static String trimQuotes(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int length = str.length();
        if (length > 1 && str.charAt(0) == '\"' && str.charAt(length - 1) == '\"') {
            return str.substring(1, length - 1);
        }
        return str;
    }

    /**
     * Same as grantDictDataUri, but the directory lives under the ocr_data parent.
     */
    public static boolean grantOcrDataUri(Context context, String packageName, String OcrName) {
        return makeUriWithPermission(context, packageName, OcrName, "ocr_data");
    }

    //判断剩余空间
    public static boolean hasEnoughStorage() {
        // 314572800 bytes is 300 × 1024 × 1024, i.e. 300 MB. getAvailableStorage returns -1 on
        // error and 0 under the mock flag, so both cases report not enough.
        return getAvailableStorage() > 314572800;
    }

    /**
     * 格式化数值
     *
     * @param numer   数值
     * @param formate 格式
     * @param Round   是否四舍五入
     */
    private static String formatNumber(double numer, String formate, boolean Round, Context context) {
        // Symbols come from the context's configuration locale, so 1.5 may print as "1,5" where a
        // comma is the decimal separator. Every caller in this class passes Round as true, so
        // HALF_UP applies.
        DecimalFormat format = new DecimalFormat(formate, new DecimalFormatSymbols(context.getResources().getConfiguration().locale));
        if (Round) {
            format.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            format.setRoundingMode(RoundingMode.FLOOR);
        }
        return format.format(numer);
    }

    /**
     * Formats in the device's default time zone; a null timeStamp throws NullPointerException when
     * it is unboxed to long.
     */
    public static String formatDate(Long timeStamp) {
        return DateFormat.format("yyyyMMdd", timeStamp).toString();
    }

    /**
     * 存储字符串到文件
     *
     * @param json     字符串
     * @param filePath 文件路径
     * @return 是否成功
     */
    public static boolean saveStringToFile(String json, String filePath) throws Exception {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            // FileOutputStream truncates an existing file at filePath. A missing parent directory
            // makes it throw, and that exception propagates to the caller.
            fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[32 * 1024];
            int len = -1;
            // An empty json string yields -1 on the first read, which leaves an empty file.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                LogHelper.errorWithException("saveString2File is e = ", e, "Utils");
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                LogHelper.errorWithException("saveString2File fos e = ", e, "Utils");
            }
        }

        // This line is reached only when no exception escaped, so the method never returns false.
        // Write failures surface as exceptions, while close errors are only logged.
        return true;
    }

    /**
     * 读取文件转成字符串
     */
    public static String readFileToString(File file) {
        String content = null;
        if (file == null || !file.exists() || file.isDirectory()) {
            LogUtil2.warning("Utils", "loadFileData inputStream2String file.exists() = " + (file != null ? Boolean.valueOf(file.exists()) : "null"));
        } else {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                content = readStreamToString(is);
            } catch (Exception e) {
                LogUtil2.error("Utils", "loadFileData inputStream2String e = " + e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e2) {
                    LogHelper.errorWithException("loadFileData close e = ", e2, "Utils");
                }
            }
        }
        return content;
    }

    /**
     * Buffers the whole stream in memory in 32 KB chunks and decodes it as UTF-8. It returns null
     * if reading fails and does not close the passed stream.
     */
    public static String readStreamToString(InputStream in) {
        String resultStr = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[32 * 1024];
        int count = -1;
        try {
            while ((count = in.read(buffer, 0, 32 * 1024)) != -1) {
                out.write(buffer, 0, count);
            }
            byte[] requestBodyBytes = out.toByteArray();
            resultStr = new String(requestBodyBytes, "utf-8");
        } catch (Exception e) {
            LogUtil2.error("Utils", "inputStream2String e = " + e);
        } finally {
            try {
                out.close();
            } catch (Exception e2) {
                LogHelper.errorWithException("inputStream2String close e = ", e2, "Utils");
            }
        }
        return resultStr;
    }

    /**
     * Path of files/tmp_recovery, created on demand; null under the same conditions as
     * getOrCreateFilesSubdir.
     */
    public static synchronized String getTmpRecoveryDirPath(Context context) {
        String orCreateFilesSubdir;
        synchronized (CloudUtils2.class) {
            orCreateFilesSubdir = getOrCreateFilesSubdir(context, "tmp_recovery");
        }
        return orCreateFilesSubdir;
    }

    /**
     * Builds tmp_recovery_<module>_<suffix>_<yyyyMMddHHmmssSSS> in the given directory; module
     * album and suffix 3 give tmp_recovery_album_3_ followed by 17 digits. Nothing is created on
     * disk, and an empty directory path returns null. Two calls with equal arguments in the same
     * millisecond give the same path.
     */
    public static String createTmpRecoveryFilePath(String tmpRecoveryDirPath, String module, int suffix) {
        if (TextUtils.isEmpty(tmpRecoveryDirPath)) {
            return null;
        }
        return new File(tmpRecoveryDirPath, "tmp_recovery_" + module + "_" + suffix + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis()))).getAbsolutePath();
    }

    /**
     * Deletes the files in files/<recoveryRDATAstr> that createTmpRecoveryFilePath named for this
     * module; files of other modules and the directory itself are left in place.
     */
    public static void deleteRecoveryTmpFiles(Context context, String name, String recoveryRDATAstr) {
        if (context != null) {
            File filesDir = context.getFilesDir();
            if (filesDir != null && filesDir.exists() && filesDir.isDirectory()) {
                File tmpRecoveryDir = new File(filesDir.getAbsolutePath(), recoveryRDATAstr);
                if (tmpRecoveryDir.exists()) {
                    String[] nameList = tmpRecoveryDir.list();
                    if (nameList != null) {
                        int len = nameList.length;
                        for (int i = 0; i < len; i++) {
                            String fileName = nameList[i];
                            // Only this module's files (createTmpRecoveryFilePath): album's are not album_share's.
                            if (!TextUtils.isEmpty(fileName)
                                    && fileName.matches("tmp_recovery_" + Pattern.quote(name) + "_-?\\d+_.+")) {
                                File f = new File(tmpRecoveryDir, fileName);
                                if (f.exists()) {
                                    f.delete();
                                } else {
                                    LogUtil2.warning("Utils", "deleteRecoveryTmpData file not exists");
                                }
                            }
                        }
                    }
                    return;
                }
                LogUtil2.warning("Utils", "deleteRecoveryTmpData filesDir tmpRecoveryDir.exists() = false");
            }
        }
    }

    /**
     * 隐藏字符串中间部分
     */
    public static String maskString(String value) {
        if (value == null) {
            return null;
        }
        int length = value.length();
        // Two characters are kept at each end when the length is over 3, so "abcdef" gives
        // "ab***ef". Lengths 2 and 3 keep one at each end ("abc" gives "a***c"), length 1 appends
        // the mask ("a" gives "a***"), and empty stays empty.
        if (length > 3) {
            return value.charAt(0) + String.valueOf(value.charAt(1)) + "***" + value.charAt(length - 2) + value.charAt(length - 1);
        } else if (length == 2 || length == 3) {
            return value.charAt(0) + "***" + value.charAt(length - 1);
        } else if (length == 1) {
            return value + "***";
        } else {
            return "";
        }
    }

    /**
     * 生成数据目录的Uri并授予目标应用访问权限
     */
    private static boolean makeUriWithPermission(Context context, String packageName, String moduleName, String dataDirName) {
        // All four arguments are checked before any directory is created; each failure is logged
        // and returns false.
        if (context == null) {
            LogUtil2.error("Utils", "makeUriWithPermission, context is null");
            return false;
        } else if (TextUtils.isEmpty(packageName)) {
            LogUtil2.error("Utils", "makeUriWithPermission, packageName is empty");
            return false;
        } else if (TextUtils.isEmpty(moduleName)) {
            LogUtil2.error("Utils", "makeUriWithPermission, module is empty");
            return false;
        } else if (TextUtils.isEmpty(dataDirName)) {
            LogUtil2.error("Utils", "makeUriWithPermission, OpType is empty");
            return false;
        } else {
            boolean granted;
            Uri uri = null;
            LogUtil2.info("Utils", "makeUriWithPermission() packageName = " + packageName + ", module = " + moduleName + ", opType =" + dataDirName);
            // Argument order matters: dataDirName is the parent directory and moduleName the leaf.
            // grantSyncDataUri(ctx, pkg, "x") therefore grants files/sync_data/x.
            String dataDirPath = getSyncDataDirPath(context, moduleName, dataDirName);
            if (TextUtils.isEmpty(dataDirPath)) {
                LogHelper.errorWithValue("makeUriWithPermission, filePath is empty module = ", moduleName, "Utils");
                return false;
            }
            try {
                // Any exception from getUriForFile is logged and leaves uri null, so the method
                // returns false without granting.
                uri = FileProvider.getUriForFile(context, "com.coloros.cloud.FileProvider", new File(dataDirPath));
                LogUtil2.debug("Utils", "makeUriWithPermission, uri = " + uri);
            } catch (Exception e) {
                LogHelper.errorWithException("makeUriWithPermission e = ", e, "Utils");
            }
            if (uri != null) {
                granted = true;
            } else {
                granted = false;
            }
            if (granted) {
                // Grants read and write access. The prefix flag extends the grant to every path
                // under the directory URI, and the persistable flag lets the receiver keep the
                // grant with takePersistableUriPermission.
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                granted = true;
            } else {
                granted = false;
            }
            return granted;
        }
    }

    //查询可用空间
    public static long getAvailableStorage() {
        long total = -1;
        try {
            // When the developer mock flag is set, 0 bytes is reported before any storage query.
            if (DeveloperRuntime.mockLocalSpaceInsufficient) {
                LogUtil2.error("Utils", "DeveloperRuntime.mockLocalSpaceInsufficient true");
                return 0;
            }
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            // Free bytes available on primary external storage = block size × available blocks, so
            // 4096 × 1000 gives 4096000. Any exception returns -1 instead.
            total = (blockSize * availCount);
            LogUtil2.debug("Utils", "availableStorage total= " + total);
        } catch (Exception e) {
            LogHelper.errorWithException("availableStorage e= ", e, "Utils");
            return -1;
        }
        return total;
    }

    /**
     * Returns newUserList itself when oldUserList is null or empty, so the result may be null or
     * the caller's own list. Otherwise it returns a new list, in newUserList order, of the entries
     * whose group id is absent from oldUserList; that list is empty if newUserList is null or
     * empty. The cost is the product of the two sizes.
     */
    public static List<SharedAlbumEntity> subtractSharedAlbums(List<SharedAlbumEntity> oldUserList, List<SharedAlbumEntity> newUserList) {
        List<SharedAlbumEntity> addUserList = new ArrayList<>();
        if (oldUserList == null || oldUserList.isEmpty()) {
            return newUserList;
        } else {
            if (newUserList != null && !newUserList.isEmpty()) {
                for (SharedAlbumEntity newUser : newUserList) {
                    boolean add = true;
                    for (SharedAlbumEntity oldUser : oldUserList) {
                        // Entries are matched by group id, so an id present in the old list
                        // excludes every new entry with that id.
                        if (oldUser.getGroupId() == newUser.getGroupId()) {
                            add = false;
                        }
                    }
                    if (add) {
                        addUserList.add(newUser);
                    }
                }
            }
        }
        return addUserList;
    }

    /**
     * Only IOException is caught and printed; a RuntimeException from close still propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * seconds is multiplied by 1000 for setLastModified, so 5 becomes 5000 ms. Non-positive
     * seconds, an empty path or a missing file make this a no-op, and the setLastModified result
     * is only logged.
     */
    public static void setFileModifiedTime(String path, long seconds) {
        if (seconds <= 0 || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        LogUtil2.debug("Utils", "modifyFileTime, path=" + path + ", modifyTime=" + seconds + " result: " + new File(path).setLastModified(seconds * 1000));
    }
}
