/*
 * Resolves the device's internal storage, removable SD and USB OTG roots and reports their mount
 * states, caching the paths in static fields shared by all callers. Paths come first from
 * reflective calls into the vendor class com.oppo.os.OppoUsbEnvironment. If that fails, update()
 * scans the StorageManager volume list, and isRemovable decides which cache a volume fills. Mount
 * state is read through the hidden StorageManager.getVolumeState, and several checks count
 * "checking" as well as "mounted". sStorageManager is fetched again from the application context
 * before each reflective storage call, so no call order is required.
 */
package com.nearme.clouddisk.module.filemanager.common;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.manager.reflect.ReflectionCache;

import text.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OppoEnvironment {
    /**
     * These four values are the literals getTheWayOfMounting returns: 1 when internal lies under
     * external, 0 for the reverse or a missing path, 2 for disjoint roots and 3 when fewer than
     * two volumes count.
     */
    public static final int EXTERNAL_INTERNAL = 1;
    public static final int INTERNAL_EXTERNAL = 0;
    public static final int SEPATATE_INTERNAL_EXTERNAL = 2;
    public static final int SINGLE_SDCARD = 3;
    private static final String SUPPORT_OTG = "android.hardware.usb.host";
    private static final String TAG = "OppoEnvironment";
    /**
     * Cached roots: a non-empty value stops the vendor lookup from running again, while update()
     * may overwrite either one on any later scan.
     */
    private static String sExternalSdDir;
    private static String sInternalSdDir;
    private static List<String> sOtgPath;
    /**
     * Written before every reflective storage call and read only by the getVolumeList and
     * getVolumeState invocations.
     */
    private static StorageManager sStorageManager;

    /**
     * Queries the vendor class only while the cache is empty. An exception is logged and leaves
     * the cache as it was, so the next call retries.
     */
    private static void ensureExternalPath(Context context) {
        if (TextUtils.isEmpty(sExternalSdDir)) {
            try {
                Class<?> cls = ReflectionCache.build().forName("com.oppo.os.OppoUsbEnvironment", true);
                sExternalSdDir = (String) ReflectionCache.build().getMethod(cls, "getExternalPath", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
            }
        }
    }

    /**
     * Same lazy, retrying lookup as ensureExternalPath, but for the internal root.
     */
    private static void ensureInternalSdDir(Context context) {
        if (TextUtils.isEmpty(sInternalSdDir)) {
            try {
                Class<?> cls = ReflectionCache.build().forName("com.oppo.os.OppoUsbEnvironment", true);
                sInternalSdDir = (String) ReflectionCache.build().getMethod(cls, "getInternalPath", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
            }
        }
    }

    /**
     * An empty result, as judged by CloudUtils.isEmpty, makes every later call ask the vendor
     * class again.
     */
    private static void ensureOtgPath(Context context) {
        if (CloudUtils.isEmpty(sOtgPath)) {
            try {
                Class<?> cls = ReflectionCache.build().forName("com.oppo.os.OppoUsbEnvironment", true);
                sOtgPath = (List) ReflectionCache.build().getMethod(cls, "getOtgPath", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
            }
        }
    }

    public static File getCurrentOtgDevice(Context context, String path) {
        List<String> otgPath = getOTGPath(context);
        // Null context, no OTG roots or an empty path all give null. Otherwise the first root in
        // list order that is a plain string prefix of path wins.
        if (otgPath != null && otgPath.size() > 0 && !TextUtils.isEmpty(path)) {
            for (String otgRoot : otgPath) {
                if (path.startsWith(otgRoot)) {
                    // The File names the matching OTG root, not the path that was passed in.
                    return new File(otgRoot);
                }
            }
        }
        return null;
    }

    /**
     * True as soon as any non-empty OTG root reports "mounted" or "checking" through
     * isMountedByPath. A null context, a null list or an empty list gives false.
     */
    public static boolean getExternalOTGState(Context context) {
        List<String> otgPath = getOTGPath(context);
        if (otgPath == null) {
            return false;
        }
        int size = otgPath.size();
        if (size <= 0) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            String path = otgPath.get(i);
            if (!TextUtils.isEmpty(path) && isMountedByPath(context, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On devices with the USB host feature, the path comes only from the cached vendor lookup.
     * Otherwise update() rescans the volume list on every call, and a path cached earlier stays if
     * no removable volume is found.
     */
    public static String getExternalSdPath(Context context) {
        if (context == null) {
            return null;
        }
        if (context.getPackageManager().hasSystemFeature(SUPPORT_OTG)) {
            ensureExternalPath(context);
            sStorageManager = getStorageManager(context);
        } else {
            update(context);
        }
        return sExternalSdDir;
    }

    /**
     * Resolves the external root the same way as getExternalSdPath, then returns that root's
     * volume state string. It returns null when no external root is known.
     */
    public static String getExternalSdState(Context context) {
        if (context.getPackageManager().hasSystemFeature(SUPPORT_OTG)) {
            ensureExternalPath(context);
            sStorageManager = getStorageManager(context);
        } else {
            update(context);
        }
        if (sExternalSdDir == null) {
            return null;
        }
        return getVolumeStateReflect(context, sExternalSdDir);
    }

    /**
     * The vendor lookup comes first; the volume scan runs only when it yields nothing. The scan
     * may also overwrite sExternalSdDir as a side effect.
     */
    public static String getInternalSdPath(Context context) {
        if (context == null) {
            return null;
        }
        ensureInternalSdDir(context);
        if (TextUtils.isEmpty(sInternalSdDir)) {
            update(context);
        }
        return sInternalSdDir;
    }

    /**
     * Unlike the external variant, this always rescans the volume list before reading the state,
     * whatever the device features.
     */
    public static String getInternalSdState(Context context) {
        update(context);
        if (sInternalSdDir == null) {
            return null;
        }
        return getVolumeStateReflect(context, sInternalSdDir);
    }

    public static List<String> getOTGPath(Context context) {
        if (context == null) {
            return null;
        }
        ensureOtgPath(context);
        return sOtgPath;
    }

    /**
     * Returns {total, available} summed over the mounted OTG roots, skipping non-positive sizes.
     * Example: two mounted roots with totals 32 and 64 and available sizes 10 and -1 give {96,
     * 10}.
     */
    public static long[] getOtgTotalAndAvailableSize(Context context) {
        long totalSize;
        long availableSize = 0;
        List<String> otgPath = getOTGPath(context);
        if (otgPath == null) {
            totalSize = 0;
        } else {
            int size = otgPath.size();
            if (size <= 0) {
                totalSize = 0;
            } else {
                totalSize = 0;
                for (int i = 0; i < size; i++) {
                    String path = otgPath.get(i);
                    if (!TextUtils.isEmpty(path) && isMountedByPath(context, path)) {
                        long storageAvailableSize = FileUtils.getStorageAvailableSize(path);
                        if (storageAvailableSize > 0) {
                            availableSize += storageAvailableSize;
                        }
                        long storageTotalSize = FileUtils.getStorageTotalSize(path);
                        if (storageTotalSize > 0) {
                            totalSize += storageTotalSize;
                        }
                    }
                }
            }
        }
        return new long[]{totalSize, availableSize};
    }

    private static StorageManager getStorageManager(Context context) {
        // "storage" is the value of Context.STORAGE_SERVICE. The application context is used, so
        // the manager is not tied to the caller's own context.
        return (StorageManager) context.getApplicationContext().getSystemService("storage");
    }

    /**
     * Calls StorageVolume.getPath by reflection. Any exception prints a stack trace and yields
     * null, which callers treat as a volume without a path.
     */
    private static String getStorageVolumePathReflect(StorageVolume storageVolume) {
        try {
            Class<?> cls = ReflectionCache.build().forName("android.os.storage.StorageVolume", true);
            return (String) ReflectionCache.build().getMethod(cls, "getPath").invoke(storageVolume);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both paths are resolved before counting, so the caches are filled even when 3 is returned.
     * Example: external "/mnt/sdcard" with internal "/mnt/sdcard/inner" gives 1;
     * "/storage/emulated/0" with "/storage/1234-ABCD" gives 2; external nested under internal
     * gives 0.
     */
    public static int getTheWayOfMounting(Context context) {
        String internalSdPath = getInternalSdPath(context);
        String externalSdPath = getExternalSdPath(context);
        int volumeCount = getVolumeCount(context);
        if (volumeCount < 2) {
            return 3;
        }
        if (internalSdPath == null) {
            LogUtil2.error(TAG, "storage error!");
            return 0;
        } else if (externalSdPath == null) {
            return 0;
        } else {
            if (internalSdPath.startsWith(externalSdPath)) {
                return 1;
            }
            return !externalSdPath.startsWith(internalSdPath) ? 2 : 0;
        }
    }

    /**
     * Not a true count: it returns 2 when any removable volume is "mounted" or "checking", and 1
     * otherwise. It also returns 1 when FileUtils.isSdcardNotSupport() holds, the context is null
     * or the volume list is unavailable.
     */
    private static int getVolumeCount(Context context) {
        boolean removableMounted;
        if (FileUtils.isSdcardNotSupport() || context == null) {
            return 1;
        }
        StorageVolume[] volumeListReflect = getVolumeListReflect(context);
        if (volumeListReflect == null) {
            return 1;
        }
        int length = volumeListReflect.length;
        int i = 0;
        boolean defaultResult = false;
        while (true) {
            if (i >= length) {
                removableMounted = defaultResult;
                break;
            }
            StorageVolume storageVolume = volumeListReflect[i];
            if (storageVolume.isRemovable()) {
                String storageVolumePathReflect = getStorageVolumePathReflect(storageVolume);
                // The state can be read twice here; the second read happens only when the first
                // was not "mounted".
                if (storageVolumePathReflect != null && ("mounted".equals(getVolumeStateReflect(context, storageVolumePathReflect)) || "checking".equals(getVolumeStateReflect(context, storageVolumePathReflect)))) {
                    removableMounted = true;
                    break;
                }
            }
            i++;
        }
        return removableMounted ? 2 : 1;
    }

    /**
     * Wraps the root of each "mounted" or "checking" volume in a FileWrapper flagged as root
     * storage. When isSdcardNotSupport holds, only the volume whose path equals the internal root
     * is kept. It returns null for a null context or an empty or unavailable volume list, and
     * otherwise a list that may be empty.
     */
    public static ArrayList<FileWrapper> getVolumeList(Context context) {
        if (context == null) {
            return null;
        }
        StorageVolume[] volumeListReflect = getVolumeListReflect(context);
        ArrayList<FileWrapper> arrayList = null;
        if (volumeListReflect != null && volumeListReflect.length > 0) {
            arrayList = new ArrayList<>();
            for (StorageVolume storageVolume : volumeListReflect) {
                String storageVolumePathReflect = getStorageVolumePathReflect(storageVolume);
                if (FileUtils.isSdcardNotSupport()) {
                    String internalSdPath = getInternalSdPath(context);
                    if (!TextUtils.isEmpty(internalSdPath) && internalSdPath.equals(storageVolumePathReflect) && storageVolumePathReflect != null && ("mounted".equals(getVolumeStateReflect(context, storageVolumePathReflect)) || "checking".equals(getVolumeStateReflect(context, storageVolumePathReflect)))) {
                        FileWrapper fileWrapper = new FileWrapper(storageVolumePathReflect);
                        fileWrapper.setRootStorageFlag(true);
                        arrayList.add(fileWrapper);
                    }
                } else if (storageVolumePathReflect != null && ("mounted".equals(getVolumeStateReflect(context, storageVolumePathReflect)) || "checking".equals(getVolumeStateReflect(context, storageVolumePathReflect)))) {
                    FileWrapper fileWrapper = new FileWrapper(storageVolumePathReflect);
                    fileWrapper.setRootStorageFlag(true);
                    arrayList.add(fileWrapper);
                }
            }
        }
        return arrayList;
    }

    /**
     * Invokes StorageManager.getVolumeList by reflection and returns null on any exception.
     */
    private static StorageVolume[] getVolumeListReflect(Context context) {
        sStorageManager = getStorageManager(context);
        try {
            Class<?> cls = ReflectionCache.build().forName("android.os.storage.StorageManager", true);
            return (StorageVolume[]) ReflectionCache.build().getMethod(cls, "getVolumeList").invoke(sStorageManager);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the volume state string for the path, such as "mounted" or "checking", or null when
     * the reflective call throws.
     */
    private static String getVolumeStateReflect(Context context, String path) {
        sStorageManager = getStorageManager(context);
        try {
            // StorageManager.getVolumeState(String) is hidden, so it is reached by reflection
            Class<?> cls = ReflectionCache.build().forName("android.os.storage.StorageManager", true);
            return (String) ReflectionCache.build().getMethod(cls, "getVolumeState", String.class).invoke(sStorageManager, path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only "mounted" counts here, while isMountedByPath also accepts "checking".
     */
    public static boolean isExternalSdMounted(Context context) {
        String externalSdState = getExternalSdState(context);
        return externalSdState != null && externalSdState.equals("mounted");
    }

    public static boolean isInternalSdMounted(Context context) {
        String internalSdState = getInternalSdState(context);
        return internalSdState != null && internalSdState.equals("mounted");
    }

    public static boolean isMountedByPath(Context context, String path) {
        if (context == null) {
            return false;
        }
        sStorageManager = getStorageManager(context);
        try {
            // Both "mounted" and "checking" count as mounted; anything else, including a null
            // state, gives false.
            if (!"mounted".equals(getVolumeStateReflect(context, path)) && !"checking".equals(getVolumeStateReflect(context, path))) {
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Works like getCurrentOtgDevice but skips empty roots, because any path startsWith "" and
     * would otherwise match.
     */
    public static boolean isOTGPath(Context context, String path) {
        List<String> otgPath = getOTGPath(context);
        if (otgPath == null || otgPath.size() == 0 || TextUtils.isEmpty(path)) {
            return false;
        }
        for (String otgRoot : otgPath) {
            if (!TextUtils.isEmpty(otgRoot) && path.startsWith(otgRoot)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOTGVersion(Context context) {
        // The same USB host feature test that getExternalSdPath and getExternalSdState run inline.
        return context.getPackageManager().hasSystemFeature(SUPPORT_OTG);
    }

    /**
     * Uses only the vendor lookup and not the update() fallback, so without the vendor class it
     * relies on a value cached by earlier calls.
     */
    public static boolean isSdcardPath(Context context, String path) {
        ensureExternalPath(context);
        return !TextUtils.isEmpty(sExternalSdDir) && !TextUtils.isEmpty(path) && path.startsWith(sExternalSdDir);
    }

    public static boolean isSingleSdcard(Context context) {
        // True when no removable volume is mounted or checking, or when the volume list cannot be
        // read.
        return getVolumeCount(context) < 2;
    }

    /**
     * Rescans all volumes. Each removable volume overwrites the external cache and each other
     * volume overwrites the internal one, so the last of each kind in list order wins. A kind that
     * is absent keeps its earlier value.
     */
    private static void update(Context context) {
        StorageVolume[] volumeListReflect = getVolumeListReflect(context);
        if (volumeListReflect == null) {
            return;
        }
        LogUtil2.info(TAG, LogHelper.newMessage("the length of volumes[] is: ").append(volumeListReflect.length).append(" ,expected is 1 or 2 !").toString());
        for (int i = 0; i < volumeListReflect.length; i++) {
            StorageVolume storageVolume = volumeListReflect[i];
            if (storageVolume.isRemovable()) {
                sExternalSdDir = getStorageVolumePathReflect(storageVolume);
            } else {
                sInternalSdDir = getStorageVolumePathReflect(storageVolume);
            }
        }
    }
}
