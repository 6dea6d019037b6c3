/*
 * Helpers for gallery sync that manage files on disk and the lists of bucket ids to filter out.
 * Filter ids come from directory patterns, read from the filter-dirs provider or else from
 * resource arrays, and joined to one or two storage roots. An exact path becomes the hashCode of
 * its lowercased absolute path, while a pattern ending in "*" becomes an SQL LIKE pattern that is
 * resolved by querying a child-bucket source. The three id lists are cached in static fields and
 * rebuilt only while holding the GalleryFilterLock class monitor. The file helpers rename to a
 * free name, move after creating the parent, and delete listed files.
 */
package com.coloros.cloud.agent.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.cloud.R;
import com.coloros.cloud.agent.gallery.db.FilterDirsUris;
import com.coloros.cloud.agent.gallery.db.GalleryProviderUtils;
import com.coloros.cloud.agent.gallery.db.MediaDataSyncUtils;
import com.coloros.cloud.agent.gallery.db.RecycleDataSyncUtil;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class GalleryFileUtil {
    /**
     * Cached filter id lists. Each getter returns the shared list object itself. A rebuild assigns
     * a new list, so an old reference keeps its old ids, while the clear in getRootFilterIds
     * empties a list already handed out.
     */
    private static List<Integer> type10FilterIds = null;
    private static List<Integer> type20FilterIds = null;
    private static List<Integer> rootFilterIds = null;

    /**
     * Renames the file to base_N plus its extension, using the first N from 1 to 99 for which no
     * file exists at that path, the path is not in list, and renameTo succeeds. Returns the new
     * path, or null once all 99 fail. Example: /sdcard/DCIM/a.jpg becomes /sdcard/DCIM/a_1.jpg, or
     * a_2.jpg if a_1.jpg exists.
     */
    public static String renameFileUnique(File file, List<String> list) {
        String fileName = file.getAbsolutePath();
        String suffix = "";
        // Example: in /a.b/c the last dot comes before the last separator, so no extension is
        // split off and the first candidate is /a.b/c_1.
        int separateIndex = fileName.lastIndexOf(".");
        // only a dot inside the file name itself starts the extension
        if (separateIndex > 0 && separateIndex > fileName.lastIndexOf(File.separatorChar)) {
            suffix = fileName.substring(separateIndex);
            fileName = fileName.substring(0, separateIndex);
        }
        for (int i = 1; i < 100; i++) {
            String target = fileName + "_" + i + suffix;
            File targetFile = new File(target);
            // list lets the caller reserve paths that are not yet on disk. A failed renameTo moves
            // on to the next N rather than stopping.
            if (!targetFile.exists() && !list.contains(target) &&
                    file.renameTo(targetFile)) {
                LogUtil2.debug("GalleryFileUtil", "rename, " + file.getAbsolutePath() + "  to  " + target);
                return target;
            }
        }
        return null;
    }

    /**
     * Returns bucket ids for type-10 filter dirs under the default roots, resolving wildcard dirs
     * against image buckets (type 3). The cache is rebuilt when update is true or the list is null
     * or empty, so an empty result is recomputed on every call.
     */
    public static List<Integer> getType10FilterIds(Context context,
            boolean update) {
        synchronized (GalleryFilterLock.class) {
            if (update || type10FilterIds == null || type10FilterIds.isEmpty()) {
                ArrayList<String> dirs = withDefaultDirs(context, null);
                type10FilterIds = buildFilterIds(context, getFilterDirs(context, 10), dirs,
                        3);
            }
            return type10FilterIds;
        }
    }

    /**
     * Same as getType10FilterIds but for type-20 dirs, with wildcard dirs resolved against video
     * buckets (type 4).
     */
    public static List<Integer> getType20FilterIds(Context context,
            boolean update) {
        synchronized (GalleryFilterLock.class) {
            if (update || type20FilterIds == null || type20FilterIds.isEmpty()) {
                ArrayList<String> dirs = withDefaultDirs(context, null);
                type20FilterIds = buildFilterIds(context, getFilterDirs(context, 20), dirs,
                        4);
            }
            return type20FilterIds;
        }
    }

    /**
     * Reads the _data column of the filter-dirs provider. Type 10 takes every row whose _type is
     * not 20, type 20 every row whose _type is not 10, type 0 only rows of type 0, and any other
     * type all rows. Returns null when the cursor is null or empty or the query throws, never an
     * empty array.
     */
    private static String[] queryFilterDirsDb(Context context, int type) {
        String[] result = null;
        Cursor c = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            String selection = null;
            if (type == 10) {
                selection = "_type!=20";
            } else if (type == 20) {
                selection = "_type!=10";
            } else if (type == 0) {
                selection = "_type==0";
            }
            c = resolver.query(FilterDirsUris.filterDirsUri,
                    new String[] { "_data" }, selection, null, null);
            if (c != null && c.getCount() > 0) {
                result = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    result[i] = c.getString(c.getColumnIndex("_data"));
                    ++i;
                }
            }
        } catch (Exception e) {
            LogUtil2.error("SyncAlbumConfigUtil", "getFilterDirsDB, e = " + e);
            result = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Builds ids for type-0 dirs, with wildcards resolved against all files. Unlike the other
     * getters it has no resource fallback. When no type-0 rows exist it empties the cached list in
     * place, or leaves it null if it was never built, so callers must handle null. An empty cached
     * list is not rebuilt unless update is true.
     */
    public static List<Integer> getRootFilterIds(Context context,
            boolean update) {
        synchronized (GalleryFilterLock.class) {
            if (update || rootFilterIds == null) {
                String[] dirs = queryFilterDirsDb(context, 0);
                if (dirs != null && dirs.length > 0) {
                    ArrayList<String> rootDirs = withDefaultDirs(context, null);
                    rootFilterIds = buildFilterIds(context, dirs, rootDirs, 0);
                } else if (rootFilterIds != null) {
                    rootFilterIds.clear();
                }
            }
            return rootFilterIds;
        }
    }

    /**
     * Returns false for a null or empty path; otherwise it delegates to the File overload.
     */
    public static boolean moveFile(String srcPathName, String dstPathName) {
        if (TextUtils.isEmpty(srcPathName) || TextUtils.isEmpty(dstPathName)) {
            return false;
        }
        return moveFile(new File(srcPathName), new File(dstPathName));
    }

    /**
     * Moves by renaming, after making sure the destination's parent directory exists. Returns
     * false when the source is missing, the parent cannot be made, or renameTo fails, which
     * File.renameTo can do across file systems.
     */
    public static boolean moveFile(File src, File dsc) {
        if (src == null || dsc == null) {
            return false;
        }
        if (!src.exists()) {
            return false;
        }
        File dstParentFile = dsc.getParentFile();
        if (dstParentFile != null && !RecycleDirManager
                .ensureMakeDirectory(dstParentFile)) {
            return false;
        }
        return src.renameTo(dsc);
    }

    /**
     * For each entry, tries to delete both the key path and the value path, and collects the
     * entry's key for each path that was removed. A null or empty map yields an empty list.
     */
    public static ArrayList<String> deleteFilesInMap(
            Map<String, String> deleteList) {
        ArrayList<String> deleteFileList = new ArrayList<String>();
        if (deleteList == null || deleteList.isEmpty()) {
            LogUtil2.warning("GalleryFileUtil", "deleteFileList, deleteList is empty!");
            return deleteFileList;
        }

        Set<Map.Entry<String, String>> allEntries = deleteList.entrySet();
        for (Map.Entry<String, String> entry : allEntries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (deleteFile(key)) {
                deleteFileList.add(key);
            }
            if (deleteFile(value)) {
                deleteFileList.add(key);
            }
        }
        return deleteFileList;
    }

    /**
     * Deletes only an existing regular file, so directories and missing paths give false. Any
     * exception is swallowed and also gives false.
     */
    private static boolean deleteFile(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (LogUtil2.debugMode) {
                    LogUtil2.verbose("GalleryFileUtil", "deleteFileList, filePath="
                            + filePath + ", exists=" + file.exists() + ", isFile="
                            + file.isFile());
                }
                if (file.exists() && file.isFile() && file.delete()) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (LogUtil2.debugMode) {
                LogUtil2.error("GalleryFileUtil",
                        "deleteFileList, delete file exception: " + filePath + ","
                                + "e:" + e.toString());
            }
        }
        return false;
    }

    /**
     * Pairs every root with every non-empty dir. Example: root /storage/emulated/0 with dir DCIM
     * adds the hashCode of /storage/emulated/0/dcim, and dir Pictures/Screen* adds the LIKE
     * pattern /storage/emulated/0/Pictures/Screen%. Ids are not deduplicated, and with two roots
     * each dir contributes twice.
     */
    public static List<Integer> buildFilterIds(Context context, String[] dirs,
            List<String> rootDirs, int type) {
        List<Integer> filterIds = new ArrayList<>();
        List<String> likeDirs = new ArrayList<>();
        for (String root : rootDirs) {
            for (String dir : dirs) {
                if (!TextUtils.isEmpty(dir)) {
                    // Only a trailing * marks a wildcard, but then every * in the joined path is
                    // replaced by %.
                    if (dir.endsWith("*")) {
                        String likeDir = (root + "/" + dir).replace("*", "%");
                        likeDirs.add(likeDir);
                    } else {
                        String absDir = root + "/" + dir;
                        filterIds.add(absDir.toLowerCase(Locale.US).hashCode());
                    }
                }
            }
        }
        // wildcard dirs are resolved to the bucket ids of their matching children
        if (likeDirs.size() > 0) {
            List<Integer> childIds = null;
            // type picks the bucket source: 3 for images, 4 for videos, 0 for all files, 2 for the
            // gallery provider, 1 for the recycle data. Any other type drops the wildcard dirs.
            if (type == 0 || type == 3 || type == 4) {
                childIds = MediaDataSyncUtils.getChildBucketIds(context, likeDirs,
                        type == 3 ? MediaDataSyncUtils.imageContentUri
                                : type == 4 ? MediaDataSyncUtils.videoContentUri
                                        : MediaDataSyncUtils.filesContentUri);
            } else if (type == 2) {
                childIds = GalleryProviderUtils.getChildBucketIdsByParent(context,
                        likeDirs);
            } else if (type == 1) {
                childIds = RecycleDataSyncUtil.getChildBucketIds(context, likeDirs);
            }
            if (childIds != null && !childIds.isEmpty()) {
                filterIds.addAll(childIds);
            }
        }
        return filterIds;
    }

    /**
     * Sets the value as the modified time of the named file only when it is positive; zero and
     * negative values are ignored.
     */
    public static void setLongConfig(String name, long value) {
        if (value > 0) {
            CloudUtils2.setFileModifiedTime(name, value);
        }
    }

    /**
     * Adds the primary storage root, plus the 999 user root when multi-app is supported, only if
     * the list is null or empty. A non-empty list is returned unchanged, and an empty list that
     * was passed in is filled in place.
     */
    public static ArrayList<String> withDefaultDirs(Context context,
            ArrayList<String> dirs) {
        ArrayList<String> dirList = dirs;
        if (dirList == null) {
            dirList = new ArrayList<>();
        }
        if (dirList.size() == 0) {
            dirList.add("/storage/emulated/0");
            String altRootPath = null;
            if (AppConfig.isMultiAppSupported) {
                altRootPath = "/storage/emulated/999";
            }
            if (!TextUtils.isEmpty(altRootPath)) {
                dirList.add(altRootPath);
            }
        }

        return dirList;
    }

    /**
     * Prefers provider rows for the type and falls back to a resource array when there are none:
     * hide dirs for 10, exclude dirs for 20, and backup-exclude dirs for any other type.
     */
    public static String[] getFilterDirs(Context context, int type) {
        String[] filterDirs = queryFilterDirsDb(context, type);
        if (filterDirs != null && filterDirs.length > 0) {
            return filterDirs;
        }
        Resources res = context.getResources();
        if (type == 10) {
            filterDirs = res.getStringArray(R.array.gallery_hide_dirs);
        } else if (type == 20) {
            filterDirs = res.getStringArray(R.array.gallery_exclude_dirs);
        } else {
            filterDirs = res.getStringArray(R.array.cloud_backup_dirs_exclude);
        }
        return filterDirs;
    }
}
