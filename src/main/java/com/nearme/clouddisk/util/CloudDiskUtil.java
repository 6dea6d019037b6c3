/*
 * Groups helpers for the cloud-disk screens: activity liveness checks, a network check gated by
 * the mobile-data settings, free memory and external storage sizes, process name and version
 * lookup, a display-name fallback for an ImageFile, and unwrapping a Context to its Activity. The
 * only state is sDrmSupport, fixed when the class loads, from the CloudDiskManager context.
 */
package com.nearme.clouddisk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.fragment.app.Fragment;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.nearme.clouddisk.manager.common.CloudDiskManager;
import com.nearme.clouddisk.manager.common.CloudDiskSettingManager;
import common.util.file.name.ExtensionHelper;

public class CloudDiskUtil {
    public static final String DRM_OPPO_OMA_SUPPORT = "oppo.drm.support";
    private static boolean sDrmSupport = false;

    private CloudDiskUtil() {

    }

    static {
        // Runs once at class load; if CloudDiskManager has no Context yet, sDrmSupport stays false
        // for the rest of the process, since nothing else sets it.
        Context context = CloudDiskManager.getInstance().getContext();
        if (context != null) {
            CloudDiskUtil.sDrmSupport = context.getPackageManager().hasSystemFeature(DRM_OPPO_OMA_SUPPORT);
        }
    }

    public static boolean checkActivityIsAlive(Activity context) {
        // Null, finishing and destroyed activities all count as not alive.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            return false;
        }
        return true;
    }

    public static boolean checkNetworkConnected(Context context) {
        if (CloudUtils.hasConnectedNetwork(context)) {
            // Network type 1 counts only when the mobile-data setting from CloudDiskSettingManager
            // or the temporary upload flag in CloudDiskPreUtil is on; type 2 always counts; any
            // other type, or no connected network, gives false.
            if (CloudUtils.getNetworkType(context) == 1) {
                return CloudDiskSettingManager.getInstance().isEnableUseGprsTransfer() ||
                        CloudDiskPreUtil.isEnableTempUploadUseGprsTransfer(AppComponentImpl.getInstance().getContext());
            } else if (CloudUtils.getNetworkType(context) == 2) {
                return true;
            }
        }
        return false;
    }

    public static long getAvailMemoryInfo() {
        ActivityManager am = (ActivityManager) CloudDiskManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Result is in bytes, as reported by ActivityManager.MemoryInfo.availMem.
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public static long getAvailStorage() {
        long storage = 0;
        try {
            String memPath = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(memPath);
            long blocSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getAvailableBlocksLong();
            // totalBlocks holds the blocks available to the app, so the product is free bytes:
            // 1000 blocks of 4096 bytes give 4,096,000.
            storage = totalBlocks * blocSize;
        } catch (Exception e) {
            // storage not readable, report 0
        }
        return storage;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return processName;
        }
        // Finds this process by pid; an empty string means no match or no ActivityManager.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                return processName;
            }
        }
        return processName;
    }

    public static boolean getDrmSupport() {
        return sDrmSupport;
    }

    public static String getFileDisplayName(ImageFile imageFile) {
        if (imageFile == null) {
            return null;
        }
        if (!TextUtils.isEmpty(imageFile.mDisplayName)) {
            return imageFile.mDisplayName;
        }
        // After the display name, the file name is taken from mOriginalData, then from mData; null
        // comes back when all three are empty.
        String filename = ExtensionHelper.getFileName(imageFile.mOriginalData);
        if (!TextUtils.isEmpty(filename)) {
            return filename;
        }
        filename = ExtensionHelper.getFileName(imageFile.mData);
        if (!TextUtils.isEmpty(filename)) {
            return filename;
        }
        return null;
    }

    public static String getPackageName(Context context) {
        String versionName;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Returns the versionName of the app's own package, or null if that package cannot be
            // found.
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }
        return versionName;
    }

    public static Interpolator getPathInterpolator(float x1, float y1, float x2, float y2) {
        return PathInterpolatorCompat.create(x1, y1, x2, y2);
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, while signs and decimal points
            // fail: "12" is true, "-1" and "1.5" false.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static Activity scanActivityFromContext(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Walks the chain of base contexts until an Activity appears; null, or a Context that is
        // neither an Activity nor a wrapper, gives null.
        while (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

    public static Activity scanActivityFromView(View view) {
        // The view must not be null; its Context is unwrapped as above.
        return scanActivityFromContext(view.getContext());
    }

    public static boolean checkActivityIsAlive(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        // A fragment with no attached activity passes null there and so counts as not alive.
        return checkActivityIsAlive(fragment.getActivity());
    }

}
