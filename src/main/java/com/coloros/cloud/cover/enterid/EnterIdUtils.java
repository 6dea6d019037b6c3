/*
 * Works out which app or entry point led the user into this app and keeps the statistics enter id
 * in RuntimeEnvironment in step with it. updateEnterIdIfChanged reads the running tasks and picks
 * the foreground package other than this app. It maps that package through toEnterId to a short id
 * and stores the id only when it differs from the current one. getOrderIndex ranks enter ids by
 * their place in a fixed list, and getTriggerMap exposes a table from sync-trigger names to ids.
 * All tables are static and filled once in the static initializer, and lastEnterFrom persists
 * between calls.
 */
package com.coloros.cloud.cover.enterid;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EnterIdUtils {

    /**
     * Returned directly by getTriggerMap, so every caller shares, and can change, this same map.
     */
    private static final HashMap<String, String> triggerMap = new HashMap<String, String>();
    private static final HashMap<String, String> packageNameMap = new HashMap<String, String>();
    private static ArrayList<String> enterIdList = new ArrayList<String>();
    /**
     * Kept across calls: when this app is the only running task, the earlier value is reused.
     */
    private static String lastEnterFrom = "";

    public static HashMap<String, String> getTriggerMap() {
        return triggerMap;
    }

    /**
     * Gives the position in enterIdList counted from 1: "setting#01account" gives "1" and
     * "desktop" gives "12". An id not in the list gives "0" because indexOf returns -1, and an
     * empty or null id gives "1".
     */
    public static String getOrderIndex(String enterId) {
        if (TextUtils.isEmpty(enterId)) {
            return "1";
        }
        return String.valueOf(enterIdList.indexOf(enterId) + 1);
    }

    public static String toEnterId(String packagename) {
        if (packagename == null) {
            return "";
        }
        // Only the last dot-separated segment is looked up, so "a.b.gallery3d" yields
        // "app#01photo_album". Lookups are case-sensitive, so "PhoneClone" and "backuprestore" are
        // separate keys. An unmatched segment returns the whole package name unchanged.
        String[] sets = packagename.split("\\.");
        String suffix = packageNameMap.get(sets[sets.length - 1]);
        if(!TextUtils.isEmpty(suffix)) {
            return suffix;
        }
        return packagename;
    }

    public static boolean updateEnterIdIfChanged(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String lastForeground = "";
        List<ActivityManager.RunningTaskInfo> tasks = null;
        try {
            // Asks for at most 10 tasks, most recent first; a SecurityException leaves tasks null,
            // which ends in returning false.
            tasks = am.getRunningTasks(10);
        } catch (SecurityException e) {
            LogUtil2.error("EnterId", "getLastForeground error");
        }
        if (tasks != null && tasks.size() > 0) {
            String runningAppPckName = tasks.get(0).baseActivity.getPackageName();
            String targetPkgName = CloudApplication.appContext.getPackageName();
            // When this app is on top, the task beneath it is the one the user came from; with
            // only one task, lastEnterFrom keeps its earlier value.
            if (TextUtils.equals(runningAppPckName, targetPkgName)) {
                if (tasks.size() > 1) {
                    lastEnterFrom = tasks.get(1).baseActivity.getPackageName();
                }
            } else {
                lastEnterFrom = runningAppPckName;
            }
            LogUtil2.debug("EnterId", "  getLastForeground mEnterFrom=   " + lastEnterFrom);
            lastForeground = lastEnterFrom;
        }

        LogUtil2.debug("EnterId", " lastForeground " + lastForeground);

        // Empty when no tasks were read and no earlier package was recorded.
        if (TextUtils.isEmpty(lastForeground)) {
            return false;
        }

        String currentEnterId = RuntimeEnvironment.getRawEnterId();
        String newEnterId = toEnterId(lastForeground);
        if (TextUtils.isEmpty(newEnterId)) {
            return false;
        }
        // Returns true only when a new enter id was stored, either the first one or one that
        // differs from the current id.
        if (TextUtils.isEmpty(currentEnterId)) {
            RuntimeEnvironment.updateStatisticsEnterId(newEnterId);
            return true;
        }

        if (!TextUtils.equals(newEnterId, currentEnterId)) {
            RuntimeEnvironment.updateStatisticsEnterId(newEnterId);
            return true;
        }
        return false;
    }

    static {
        packageNameMap.put("usercenter", "setting#01account");
        packageNameMap.put("settings", "setting#01cloud");
        packageNameMap.put("gallery3d", "app#01photo_album");
        packageNameMap.put("contacts", "app#01contact");
        packageNameMap.put("note", "app#01note");
        packageNameMap.put("browser", "app#01browser");
        packageNameMap.put("soundrecorder", "app#01recording");
        packageNameMap.put("filemanager", "app#01file_management");
        packageNameMap.put("phonemanager", "app#01phone_guardian");
        packageNameMap.put("launcher", "desktop");
        packageNameMap.put("quicksearchbox", "search");
        packageNameMap.put("backuprestore", "clone_phone");
        packageNameMap.put("sceneservice", "Breeno");
        packageNameMap.put("PhoneClone", "clone_phone");
        packageNameMap.put("BackupRestore", "setting#01backup_restore");

        // Order Index
        enterIdList.addAll(Arrays.asList(
                "setting#01account",
                "setting#01cloud",
                "app#01myaccount#02cloud",
                "app#01myaccount#02member",
                "app#01photo_album",
                "app#01contact",
                "app#01note",
                "app#01browser",
                "app#01recording",
                "app#01file_management",
                "app#01phone_guardian",
                "desktop",
                "push#01push_id",
                "search",
                "app#01oppo+"));

        triggerMap.put("alarm_trigger", "sync#01alarm");
        triggerMap.put("sdk_trigger", "sync#01sdk");
        triggerMap.put("receiver_trigger", "sync#01receiver");
        triggerMap.put("other_trigger", "sync#01other");
    }
}
