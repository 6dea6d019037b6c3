package com.oppo.ocloud.clouddisk;

import android.content.Context;

import java.io.File;

import app.upload.crypto.AppContext;

/**
 * Folders under the app's cache directory (external when mounted, else internal): the transfer
 * caches, one folder per module under a common root that is emptied on sign-out, and named
 * folders such as the cloud disk's downloads. Paths end with a separator; an empty string means
 * no storage is available.
 */
public final class CachePathHelper {

    private static final String TRANSFER_ROOT = "sync_cache";
    private static final CachePathHelper INSTANCE = new CachePathHelper();

    private CachePathHelper() {
    }

    public static CachePathHelper getInstance() {
        return INSTANCE;
    }

    private static File baseDir() {
        Context context = AppContext.get();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    private static String ensure(File dir) {
        if (dir == null) {
            return "";
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * The folder of this name under the cache directory.
     */
    public static String getCachePath(String name) {
        File base = baseDir();
        return base == null ? "" : ensure(new File(base, name));
    }

    public static String getCacheRootDir() {
        return getCachePath(TRANSFER_ROOT);
    }

    /**
     * The transfer cache of one module.
     */
    public static String getCacheDir(String module) {
        File base = baseDir();
        return base == null ? "" : ensure(new File(new File(base, TRANSFER_ROOT), module == null ? "default" : module));
    }
}
