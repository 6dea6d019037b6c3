/*
 * Keeps a gallery sync store on a content provider up to date and feeds a file-sync engine from
 * it. The store has three parts: an images table, a key/value table of global switches and a
 * directory of thumbnail JPEGs. Upload, download and remove work follows one path: a cursor
 * selects pending rows, each row's `_upload_data` JSON becomes an `ImageFile`, and column values
 * for failure count, time and operation are copied onto it. Eligibility checks on that object
 * filter the rows, and the survivors go into a `SyncFileBatch` grouped by size level. The priority
 * getters run the same scan but return the size level of the first eligible row, or -1. Every
 * switch setter writes through `updateGlobalStatus` and every getter reads through
 * `queryGlobalStatus`, and the thumbnail code shares the lazily set `thumbDirPath`.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.GalleryFileUtil;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.agent.gallery.RecycleDirManager;
import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.agent.gallery.exif.ExifUtils;
import com.coloros.cloud.file.SyncFilesDBHelper;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.syncfile.SyncContract;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.encryption.EncryptionInstance;
import com.coloros.encryption.ImageInfo;
import com.oppo.ocloud.album.cluster.ClusterManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import text.LogHelper;

public class GalleryProviderUtils {
    /**
     * Thumbnail directory; `getThumbDir` sets it to a fixed external-storage path on first use and
     * returns the same value afterwards.
     */
    private static String thumbDirPath;

    /**
     * Updates the row only while its `_global_id` is still NULL, so a row that already has a
     * global id is left alone; returns the row count from `updateImages`, which is 0 both for no
     * match and for a provider error.
     */
    public static int updateLocalOnlyById(Context context, ContentValues contentValues, int id) {
        String selection = "_id IS " + String.valueOf(id) + " AND " + "_global_id" + " IS NULL ";
        return updateImages(context, null, contentValues, selection, null);
    }

    /**
     * Returns -1 in three cases: the query fails and yields a null cursor, no row has this id, or
     * reading the column throws; otherwise it returns the stored `_file_failed_count`.
     */
    public static int getUploadFailedCount(Context context, int id) {
        String selection = "_id IS " + String.valueOf(id);
        Cursor cursor = queryImages(context, null, new String[]{"_file_failed_count"}, selection, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(cursor.getColumnIndex("_file_failed_count"));
                LogUtil2.verbose("GalleryProviderUtils", "getUploadFailedCount, count=" + count);
                return count;
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", "getUploadFailedCount, e=" + e);
        } finally {
            cursor.close();
        }
        return -1;
    }

    /**
     * The global `AppConfig` flag short-circuits to false without touching the provider; otherwise
     * the result is true only when the row exists and its `_only_original` column equals 1, and
     * query errors also give false.
     */
    public static boolean isOnlyOriginFile(Context context, int id) {
        if (!AppConfig.sOnlyOriginalEnabled) {
            return false;
        }
        boolean onlyOriginal = false;
        Cursor cursor = null;
        try {
            String selection = "_id=" + id;
            cursor = queryImages(context, null, new String[]{"_only_original"}, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(cursor.getColumnIndex("_only_original")) == 1) {
                    onlyOriginal = true;
                }
                if (onlyOriginal) {
                    LogUtil2.info("GalleryProviderUtils", "isOnlyOriginFile, OnlyOriginFile = " + onlyOriginal + ", itemId = " + id);
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", "isOnlyOriginFile, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return onlyOriginal;
    }

    /**
     * The result is the number of global-status rows updated: 0 when the context is null, when no
     * row with this key exists (the update never inserts), or when the provider throws.
     */
    public static int setMetaStatus(Context context, long status) {
        LogUtil2.info("GalleryProviderUtils", "updateMetaStatus " + status);
        return updateGlobalStatus(context, "key_sync_metadata_code", status);
    }

    public static void setAutoSyncAlbum(Context context, boolean on) {
        updateGlobalStatus(context, "key_auto_sync_album", on ? 1L : 0L);
    }

    public static void setGprsSyncState(Context context, boolean on) {
        updateGlobalStatus(context, "key_gprs_sync_state", on ? 1L : 0L);
    }

    /**
     * Reports success only when the update touched exactly one row; a missing key row or a
     * provider failure returns false.
     */
    public static boolean setGalleryShareAlbum(Context context, boolean on) {
        return updateGlobalStatus(context, "key_gallery_share_album", on ? 1L : 0L) == 1;
    }

    public static void setAccountLoginState(Context context, boolean on) {
        updateGlobalStatus(context, "key_acount_login_state", on ? 1L : 0L);
    }

    public static void setGallerySlimming(Context context, boolean on) {
        updateGlobalStatus(context, "key_gallery_slimming", on ? 1L : 0L);
    }

    /**
     * Queues thumbnail requests for synced images (`_media_type`=1 with a global id) whose
     * thumbnail md5 is missing or whose thumbnail is not an EXIF thumbnail, and that have finished
     * either download or upload with status 2. Rows are read in pages of 5000, ordered
     * case-insensitively by original path.
     */
    public static void generateThumbCache(Context context) {
        GalleryDataSync galleryDataSync = GalleryDataSync.getInstance();
        int i = 0;
        List<ImageFile> galleryData;
        do {
            // Page offset grows by 5000 per pass: the first pass reads rows 0-4999, the third pass
            // (i=2) starts at row 10000.
            int offset = i * 5000;
            // SQLite "LIMIT offset , count": read the next page of 5000 rows
            galleryData = galleryDataSync.getGalleryData(context, null, null,
                    "_global_id IS NOT NULL  AND _media_type=1 AND (_thumb_md5 IS NULL OR _is_exif_thumb=0) AND (_file_download_status=2 OR _file_upload_status=2)",
                    null, "_original_data COLLATE NOCASE LIMIT " + offset + " , " + 5000);
            // A null or empty page returns here, so the loop always ends at this point rather than
            // at its `while` condition.
            if (galleryData == null || galleryData.isEmpty()) {
                LogUtil2.debug("GalleryThumbCacheUtils", "getThumb, files is null.");
                return;
            }
            LogUtil2.verbose("GalleryThumbCacheUtils", "getThumb, size=" + galleryData.size());
            if (galleryData.isEmpty()) {
                LogUtil2.warning("GalleryThumbCacheUtils", "process, data is empty.");
            } else {
                for (ImageFile imageFile : galleryData) {
                    // Only images with a local file (`exist(false)`) are queued; each request goes
                    // to the thumbnail manager singleton with a null callback.
                    if (imageFile.exist(false)) {
                        GalleryThumbManager.SingletonHolder.instance.request(new ImageRequest(context, imageFile), null);
                    }
                }
            }
            i++;
        } while (galleryData.size() > 0);
    }

    public static void setSyncState(Context context, boolean on) {
        updateGlobalStatus(context, "key_sync_state", on ? 1L : 0L);
    }

    public static void setSyncStateDownload(Context context, boolean on) {
        updateGlobalStatus(context, "key_sync_state_download", on ? 1L : 0L);
    }

    /**
     * Walks the upload cursor (recycled last, smallest first, newest first) and returns the size
     * level of the first row with a positive size that passes `canStartSync`, `needUpload` and
     * `canSyncBySetting(context, true)`. For example, if that first row is 3 MB, the result is 70.
     * Rows that can start but have nothing to upload are collected and removed from the images
     * table; -1 means no row qualified.
     */
    public static int getWaitingUploadFilesPriority(Context context) {
        List<Integer> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            LogUtil2.debug("GalleryProviderSyncFileUtils", "getWaitingUploadFilesProirity");
            cursor = getUploadFilesCursor(context);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                    int failedCount = cursor.getInt(cursor.getColumnIndex("_file_failed_count"));
                    long failedTime = cursor.getLong(cursor.getColumnIndex("_file_failed_time"));
                    // Failed count and time from the columns overwrite the JSON values, so the
                    // checks below use the table's current retry state.
                    ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                    fromJson.mFileFailedCount = failedCount;
                    fromJson.mFileFailedTime = failedTime;
                    long size = fromJson.mSize;
                    boolean needUpload = false;
                    boolean canStartSync;
                    if (size > 0) {
                        canStartSync = fromJson.canStartSync(id);
                        if (canStartSync) {
                            needUpload = fromJson.needUpload();
                            if (needUpload && fromJson.canSyncBySetting(context, true)) {
                                // Returning from inside the `try` still runs the `finally` block,
                                // so the rows collected so far are deleted before the level is
                                // returned.
                                return getSizeLevel(size);
                            }
                        }
                    } else {
                        canStartSync = false;
                    }
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "getWaitingUploadFilesProirity-size:" + size + ", canStartSync:" + canStartSync + ", needUpload:" + needUpload + ", canSyncBySetting:" + fromJson.canSyncBySetting(context, true));
                    // Only rows that are ready to start but report nothing to upload are marked
                    // for deletion; rows with zero or negative size, or that cannot start yet,
                    // stay in the table.
                    if (size > 0 && canStartSync && !needUpload) {
                        arrayList.add(Integer.valueOf(id));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getWaitingUploadFilesProirity, e:" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The deletion sits in `finally`, so it happens on a normal finish, an early return
            // and an exception alike.
            if (arrayList.size() > 0) {
                LogUtil2.warning("GalleryProviderSyncFileUtils", "getWaitingUploadFilesProirity, need delete items count:" + arrayList.size());
                deleteGalleryDBById(context, arrayList);
            }
        }
        return -1;
    }

    public static void setSyncStateUpload(Context context, boolean on) {
        updateGlobalStatus(context, "key_sync_state_upload", on ? 1L : 0L);
    }

    /**
     * Resets the global switches to their defaults. The login flag is taken from the current
     * account state, and backup-file is set to "on", which `setGalleryBackupFile` stores as 0. The
     * share-album flag is cleared only when no account is logged in, and the last-sync-added time
     * in prefs is zeroed too. Each write is a separate provider update, so a failure part-way
     * leaves the earlier keys already reset.
     */
    public static void resetGlobalStatus(Context context) {
        boolean isLogin = AccountUtils.isLogin(context);
        LogUtil2.debug("GalleryProviderUtils", "resetGlobalStatus, accountState=" + isLogin);
        setAccountLoginState(context, isLogin);
        setAutoSyncAlbum(context, false);
        setGalleryBackupFile(context, true);
        updateGlobalStatus(context, "key_prev_upload_time", 0L);
        setRecoveryEndTime(context, 0L);
        setFilterConfigVersion(context, 0L);
        setSyncState(context, false);
        setSyncStateUpload(context, false);
        setSyncStateDownload(context, false);
        setSyncStateDownloadOrigin(context, false);
        setSpaceFullState(context, false);
        setGallerySlimming(context, false);
        setGprsSyncState(context, false);
        PrefUtils.setLastSyncAddedTime(context, 0L);
        if (!isLogin) {
            setGalleryShareAlbum(context, false);
        }
        setSyncResultCode(context, 0);
        setMetaStatus(context, 0L);
        setSyncResultCode(context, 0);
    }

    /**
     * Deletes every row of the images table and of the filter-dirs table. If the first delete
     * throws, the second is skipped and the error is only logged.
     */
    private static void clearAllSyncDB(Context context) {
        LogUtil2.debug("GalleryProviderUtils", "clearAllSyncDB, start.");
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.delete(ImagesUris.imagesUri, null, null);
            contentResolver.delete(FilterDirsUris.filterDirsUri, null, null);
        } catch (Exception e) {
            LogUtil2.warningWithThrowable("GalleryProviderUtils", "", e);
        }
        LogUtil2.debug("GalleryProviderUtils", "clearAllSyncDB, end.");
    }

    /**
     * Pending downloads: the rows need download status 0, a global id and an operation other than
     * 6. They also need a failed count that is NULL or not 10000, and must either be out of the
     * recycle bin or have an operation other than 0, 21 and 2. Results come ordered with
     * non-recycled rows first, then by media type, then newest taken first; null means the query
     * threw.
     */
    private static Cursor getDownloadFilesCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_file_id", "_id", "_file_failed_count", "_file_failed_time", "_thumb_md5", "_operation"};
        try {
            // The selection ends with `) GROUP BY (_md5`, which closes the parenthesis the SQLite
            // query builder puts around a selection and opens another that it closes. The result
            // has one row per `_md5`, so duplicate copies of the same content are offered once.
            return contentResolver.query(uri, strArr,
                    "_file_download_status IS 0 AND _global_id IS NOT NULL  AND _operation!=6 AND (_file_failed_count!=10000 OR _file_failed_count IS NULL ) AND (_recycle_status=0 OR (_operation IS NOT 0 AND _operation IS NOT 21 AND _operation IS NOT 2))) GROUP BY (_md5",
                    null, "_recycle_status ASC,_media_type ASC,_data_taken DESC");
        } catch (Exception e) {
            LogHelper.logError("getDownloadFilesCursor, e = ", e, "GalleryProviderSyncFileUtils");
            return null;
        }
    }

    /**
     * Original-file downloads for images: the rows have download status 2 but
     * `_is_original_file`=0, and `_media_type`=1. Unlike the plain download query there is no
     * failed-count filter. The same GROUP BY suffix gives one row per md5.
     */
    private static Cursor getDownloadOriginFilesCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_file_id", "_id", "_file_failed_count", "_file_failed_time", "_thumb_md5", "_operation"};
        try {
            return contentResolver.query(uri, strArr,
                    "_file_download_status IS 2 AND _is_original_file=0 AND _global_id IS NOT NULL  AND _operation!=6 AND _media_type=1 AND (_recycle_status=0 OR (_operation IS NOT 21 AND _operation IS NOT 2))) GROUP BY (_md5",
                    null, "_recycle_status ASC,_media_type ASC,_data_taken DESC");
        } catch (Exception e) {
            LogHelper.logError("getDownloadOriginFilesCursor, e = ", e, "GalleryProviderSyncFileUtils");
            return null;
        }
    }

    /**
     * Pending uploads: the rows have upload status 0 or 1, no global id and an operation other
     * than 0, with one row per md5. They are sorted by recycle status, then smallest `_size`
     * first, then newest. The projection includes `_md5` for `getAllShareUploadFileMD5`, and
     * `_file_id_copy` and `_only_original` for `getUploadFileList`.
     */
    private static Cursor getUploadFilesCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_file_id", "_md5", "_id", "_file_failed_count", "_file_failed_time", "_file_id_copy", "_only_original"};
        try {
            return contentResolver.query(uri, strArr,
                    "(_file_upload_status IS 0 OR _file_upload_status IS 1) AND _global_id IS NULL  AND _operation IS NOT 0) GROUP BY (_md5",
                    null, "_recycle_status ASC,_size ASC,_data_taken DESC");
        } catch (Exception e) {
            LogHelper.logError("getUploadFilesCursor, e = ", e, "GalleryProviderSyncFileUtils");
            return null;
        }
    }

    /**
     * Returns every row and every column of the shared upload-syncs table, or null if the query
     * throws.
     */
    private static Cursor getShareUploadCursor(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = SyncContract.UPLOAD_SYNCS_URI;
        try {
            return contentResolver.query(uri, null, null, null, null);
        } catch (Exception e) {
            LogHelper.logError("getUploadFilesCursor, e = ", e, "GalleryProviderSyncFileUtils");
            return null;
        }
    }

    /**
     * Loads five switches in one query and spreads them into runtime state, the batch manager,
     * prefs and the cluster alarm. It holds the `EmptyGalleryDb` class lock so two initialisations
     * cannot interleave. A key with no row counts as off.
     */
    static void initGallerySwitchState(Context context) {
        synchronized (EmptyGalleryDb.class) {
            if (context == null) {
                return;
            }
            LogUtil2.debug("GalleryProviderUtils", "initGallerySwitchState");
            HashMap<String, Long> globalStatusMap = getGlobalStatusMap(context, new String[]{"key_auto_sync_album", "key_gallery_backup_file", "key_gallery_slimming", "key_gprs_sync_state", "key_gallery_share_album"});
            Long autoSyncStatus = globalStatusMap.get("key_auto_sync_album");
            boolean autoSyncOn = autoSyncStatus != null && autoSyncStatus.longValue() == 1;
            Long backupFileStatus = globalStatusMap.get("key_gallery_backup_file");
            // The backup-file flag is inverted: a stored 0 means on, matching
            // `setGalleryBackupFile`, which writes 0 for on; a missing row still means off.
            boolean backupFileOn = backupFileStatus != null && backupFileStatus.longValue() == 0;
            Long slimmingStatus = globalStatusMap.get("key_gallery_slimming");
            boolean slimmingOn = slimmingStatus != null && slimmingStatus.longValue() == 1;
            Long gprsSyncStatus = globalStatusMap.get("key_gprs_sync_state");
            boolean gprsSyncOn = gprsSyncStatus != null && gprsSyncStatus.longValue() == 1;
            Long shareAlbumStatus = globalStatusMap.get("key_gallery_share_album");
            boolean shareAlbumOn = shareAlbumStatus != null && shareAlbumStatus.longValue() == 1;
            LogUtil2.warning("GalleryProviderUtils", "registerStateChangedReceiver, auto_sync_on=" + autoSyncOn + ", isBigFileOn=" + backupFileOn + ", isSlimmingOn=" + slimmingOn + ", isGPRSSyncOn=" + gprsSyncOn + ", isShareAlbum = " + shareAlbumOn);
            RuntimeEnvironment.setGallerySyncSwitchState(autoSyncOn, "com.coloros.gallery3d");
            RuntimeEnvironment.setGalleryShareSwitchState(shareAlbumOn, "com.coloros.gallery3d");
            // Auto-sync being on sets the batch manager's flush-threshold flag; when it is off the
            // flag is not cleared here.
            if (autoSyncOn) {
                DbBatchManager.setFlushThresholdReached(true);
            }
            // Each pref is written only when it differs from the stored status, which avoids
            // needless pref writes on every call.
            if (PrefUtils.isAutoSyncAlbum(context) != autoSyncOn) {
                PrefUtils.setAutoSyncAlbum(context, autoSyncOn);
            }
            if (PrefUtils.isGalleryBackupFile(context) != backupFileOn) {
                PrefUtils.setGalleryBackupFile(context, backupFileOn, false);
            }
            if (PrefUtils.isGallerySlimming(context) != slimmingOn) {
                PrefUtils.setGallerySlimming(context, slimmingOn, false);
            }
            if (PrefUtils.isGalleryGprsSyncEnabled(context) != gprsSyncOn) {
                PrefUtils.setGalleryGprsSyncState(context, gprsSyncOn, false);
            }
            // The cluster alarm is set or cleared on every call, so the alarm always follows the
            // current auto-sync switch.
            if (autoSyncOn) {
                LogUtil2.debug("GalleryProviderUtils", "registerStateChangedReceiver, Cluster. setClusterAlarm.");
                ClusterManager.getInstance().setClusterAlarm(context);
            } else {
                LogUtil2.debug("GalleryProviderUtils", "registerStateChangedReceiver, Cluster. clearCusterAlarm.");
                ClusterManager.getInstance().clearCusterAlarmAndCache(context);
            }
        }
    }

    /**
     * Updates whatever row has this `_id`, with no condition on its sync state; returns the
     * affected row count, or 0 on error.
     */
    public static int updateById(Context context, ContentValues contentValues, int id) {
        String selection = "_id IS " + String.valueOf(id);
        return updateImages(context, null, contentValues, selection, null);
    }

    /**
     * Collects recycled rows (`_recycle_status`=1) that have a file id, a global id and an
     * operation of 20 or higher, sorting each row's raw `_upload_data` string into one of three
     * lists. Operation 20 with download status 2 goes to the add list, 21 goes to the delete list
     * whatever its status, and 22 with status 2 goes to the cancel list; other combinations are
     * ignored. The result is null when no row matches or the query fails, so callers must check
     * for null.
     */
    public static DownloadSyncInfo getDownLoadRecycleFiles(Context context) {
        List<String> addList = new ArrayList<>();
        List<String> cancelList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_key", "_operation", "_file_download_status"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, "_file_id IS NOT NULL AND _global_id IS NOT NULL AND _operation >= 20 AND _recycle_status=1", null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            do {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                int operation = cursor.getInt(cursor.getColumnIndex("_operation"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("_file_download_status"));
                if (operation == 20 && downloadStatus == 2) {
                    // `contains` is a linear scan, so each identical JSON string is kept once per
                    // list; the cost grows with the square of the list size.
                    if (!addList.contains(string)) {
                        addList.add(string);
                    }
                } else if (operation == 21) {
                    if (!deleteList.contains(string)) {
                        deleteList.add(string);
                    }
                } else if (operation == 22 && downloadStatus == 2 && !cancelList.contains(string)) {
                    cancelList.add(string);
                }
            } while (cursor.moveToNext());
            DownloadSyncInfo downloadSyncInfo = new DownloadSyncInfo();
            downloadSyncInfo.addList = addList;
            downloadSyncInfo.deleteList = deleteList;
            downloadSyncInfo.cancelList = cancelList;
            return downloadSyncInfo;
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getDownLoadRecycleFiles, e=" + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Default 0 when the key row is missing; the stored long is read back through
     * `queryGlobalStatus`, which uses `getInt`.
     */
    public static long getRecoveryEndTime(Context context) {
        long queryGlobalStatus = queryGlobalStatus(context, "key_recovery_end_time", 0);
        LogUtil2.info("GalleryProviderUtils", "getRecoveryEndTime value=" + queryGlobalStatus);
        return queryGlobalStatus;
    }

    /**
     * Builds one removal batch (kind 2) from rows that have a file id but no global id. It has no
     * size or count cap: every row with a positive size is added. Rows with size 0 or less are
     * skipped silently. The result is null when no row exists or on any exception.
     */
    public static SyncFileBatch getRemoveFileList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_file_id", "_id"};
        List<RankSyncFile> list = new ArrayList<>();
        SyncFileBatch syncFileBatch = new SyncFileBatch(2);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, "_file_id IS NOT NULL AND _global_id IS NULL", null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            do {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                String fileId = cursor.getString(cursor.getColumnIndex("_file_id"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                long size = fromJson.mSize;
                if (size > 0) {
                    // A recycled file is addressed by its `_data` path and a normal file by its
                    // original path; the file id from JSON wins over the column value when
                    // present.
                    String filePath = fromJson.mRecycle == 1 ? fromJson.mData : fromJson.mOriginalData;
                    if (fromJson.mFileid != null) {
                        fileId = fromJson.mFileid;
                    }
                    int sizeLevel = getSizeLevel(size);
                    // An empty path or file id is only logged; the item is still added to the
                    // batch.
                    if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileId)) {
                        LogUtil2.warning("GalleryProviderSyncFileUtils", "getRemoveFileList, filePath=" + filePath + ", fileId=" + fileId);
                    }
                    SyncFilesParams syncFilesParams = new SyncFilesParams("album", 2, filePath, null, size, fileId, id, sizeLevel, 0, null, 0, fromJson.mMediaType, fromJson.mMd5, fromJson.mOrientation, fromJson.mMimeType);
                    RankSyncFile rankSyncFile = new RankSyncFile(syncFilesParams, fromJson.mDateTaken);
                    // The batch level is overwritten for every item, so it ends as the level of
                    // the last file added.
                    syncFileBatch.sizeLevel = sizeLevel;
                    list.add(rankSyncFile);
                }
            } while (cursor.moveToNext());
            syncFileBatch.setItems(list);
            return syncFileBatch;
        } catch (Exception e) {
            LogUtil2.debug("GalleryProviderSyncFileUtils", "getRemoveFileList, e = " + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works out which files taken out of the recycle bin (`_recycle_status`=0, operation 20 or
     * higher) should be restored. First it reads those rows, then it lists media-store entries by
     * path in pages of 400, and finally it keeps each recycle entry whose original path the media
     * store knows and whose copy can still be found. The result is null when no rows match or on
     * any exception; `restorePaths` and `restoreFiles` stay index-aligned.
     */
    public static RestoreFileList getRestoreFileList(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ImagesUris.imagesUri;
            String[] strArr = {"_upload_data", "_key", "_operation"};
            List<ImageFile> recycleFiles = new ArrayList<>();
            // try-with-resources closes the cursor before the paging starts; a count of 0 returns
            // null without querying the media store.
            try (Cursor cursor = contentResolver.query(uri, strArr, "_file_id IS NOT NULL AND _global_id IS NOT NULL  AND _operation >= 20 AND _recycle_status=0", null, null)) {
                if (cursor == null || cursor.getCount() == 0) {
                    return null;
                }
                LogUtil2.debug("GalleryProviderSyncFileUtils", "getRestoreFileList, " + cursor.getCount() + " files need to be restored.");
                while (cursor.moveToNext()) {
                    ImageFile fromJson = GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("_upload_data")), ImageFile.class);
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "getRestoreFileList, " + fromJson.toString());
                    recycleFiles.add(fromJson);
                }
            }
            Map<String, ImageFile> mediaFileMap = new HashMap<>();
            List<String> mediaPaths = new ArrayList<>();
            String limitEnd = null;
            List<ImageFile> mediaFiles;
            // page through the media db ordered by path, starting after the last path read
            do {
                // The first page uses the plain media-type filter; each later page adds a
                // case-insensitive comparison that asks only for paths after the last path read.
                // Both calls pass 0 and 400 as the last two arguments.
                if (TextUtils.isEmpty(limitEnd)) {
                    mediaFiles = GalleryDataSync.getMediaData(context, "cshot_id != 0 OR media_type=3 OR media_type=1", null, 0, 400);
                } else {
                    String selection = new StringBuilder().append("cshot_id != 0 OR media_type=3 OR media_type=1").append(") AND (LOWER(").append("original_data").append(") > LOWER(?)").toString();
                    mediaFiles = GalleryDataSync.getMediaData(context, selection, new String[]{limitEnd}, 0, 400);
                }
                if (mediaFiles == null || mediaFiles.isEmpty()) {
                    break;
                }
                for (ImageFile imageFile : mediaFiles) {
                    if (!TextUtils.isEmpty(imageFile.mOriginalData)) {
                        mediaPaths.add(imageFile.mOriginalData);
                        mediaFileMap.put(imageFile.mOriginalData, imageFile);
                    }
                }
                // The next page starts after the original path of the page's last entry, whether
                // or not that entry was added to the map.
                limitEnd = mediaFiles.get(mediaFiles.size() - 1).mOriginalData;
                LogUtil2.debug("GalleryProviderSyncFileUtils", "getRestoreFileList, limitEnd=" + limitEnd + ", size=" + mediaFiles.size());
            } while (mediaFiles.size() > 0);
            RestoreFileList restoreFileList = new RestoreFileList();
            for (ImageFile imageFile : recycleFiles) {
                if (mediaPaths.contains(imageFile.mOriginalData)) {
                    // If the recycle entry's own copy is missing, the media-store entry decides.
                    // It is skipped when it has no `_data` path or its recycle copy is missing,
                    // and also when the original already exists; otherwise it is restored. An
                    // entry whose own recycle copy exists is always restored.
                    if (!imageFile.recycleExist(false)) {
                        ImageFile mediaFile = mediaFileMap.get(imageFile.mOriginalData);
                        if (TextUtils.isEmpty(mediaFile.mData) || !mediaFile.recycleExist(false)) {
                            LogUtil2.verbose("GalleryProviderSyncFileUtils", "getRestoreFileList, recycle file not exist. path=" + imageFile.mData);
                            continue;
                        }
                        if (mediaFile.originalExist(false)) {
                            LogUtil2.verbose("GalleryProviderSyncFileUtils", "getRestoreFileList, original file exist. path=" + imageFile.mData);
                            continue;
                        }
                    }
                    restoreFileList.restorePaths.add(imageFile.mOriginalData);
                    restoreFileList.restoreFiles.add(imageFile);
                }
            }
            LogUtil2.debug("GalleryProviderSyncFileUtils", "getRestoreFileList, " + restoreFileList.restoreFiles.size() + " files will be restored.");
            return restoreFileList;
        } catch (Exception e) {
            LogHelper.logError("getRestoreFileList, e=", e, "GalleryProviderSyncFileUtils");
            return null;
        }
    }

    /**
     * Default 0 when no row exists; also 0 on a null context or query error.
     */
    public static int getSyncResultCode(Context context) {
        int queryGlobalStatus = queryGlobalStatus(context, "key_sync_result_code", 0);
        LogHelper.logIntValue("getSyncResultCode ", queryGlobalStatus, "GalleryProviderUtils");
        return queryGlobalStatus;
    }

    /**
     * Checks normal downloads first; only when none is waiting (-1) and slimming is off does it
     * ask for original-file downloads, so a normal download always outranks an original one.
     */
    public static int getWaitingDownloadPriority(Context context) {
        int priority = getWaitingDownloadFilesPriority(context, false);
        return priority == -1 && !PrefUtils.isGallerySlimming(context) ? getWaitingDownloadFilesPriority(context, true) : priority;
    }

    /**
     * Returns the size level of the smallest row (by `_size`) that has a file id, operation 2 and
     * a positive JSON size. For example, a first such file of 120 MB gives 30. It returns -1 when
     * none exists or the scan throws.
     */
    public static int getWaitingRemoveFilesPriority(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_file_id"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, "_file_id IS NOT NULL AND _operation IS 2", null, "_size ASC,_data_taken DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long size = GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("_upload_data")), ImageFile.class).mSize;
                    if (size > 0) {
                        return getSizeLevel(size);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getWaitingRemoveFilesProirity, e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Applies the stored switches once, then watches the global-status URI and its descendants.
     * Each call starts its own handler thread and registers another `GalleryStateObserver`, whose
     * callbacks run on that thread. A failed registration is only logged, and the thread stays
     * started.
     */
    public static void registerStateChangedReceiver(Context context) {
        LogUtil2.debug("GalleryProviderUtils", "registerStateChangedReceiver start.");
        initGallerySwitchState(context);
        HandlerThread handlerThread = new HandlerThread("global_status_receiver_thread");
        handlerThread.start();
        try {
            context.getContentResolver().registerContentObserver(GlobalStatusUris.globalStatusUri, true, new GalleryStateObserver(new Handler(handlerThread.getLooper()), context));
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", String.format("registerContentObserver error = 【%s】", e));
        }
    }

    /**
     * Makes sure the path is a directory. A null path is ignored, and a missing path is created
     * with `mkdirs`. A plain file in the way is renamed aside to the path plus the current time in
     * milliseconds; if the rename fails, the file is deleted. Failures are only logged, so callers
     * go on and may fail later when writing into it.
     */
    private static void ensureDirectory(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            if (file.mkdirs()) {
                return;
            }
            LogUtil2.error("GalleryThumbCacheUtils", "ensureDirectory, mkdirs failed. 3");
            return;
        }
        if (file.isDirectory()) {
            return;
        }
        LogUtil2.debug("GalleryThumbCacheUtils", "ensureDirectory, " + path + " is actually a normal file! ");
        // `renameTo` moves the file away but this `File` object still names the original path, so
        // the `mkdirs` that follows creates the directory there.
        if (file.renameTo(new File(path + System.currentTimeMillis()))) {
            if (file.mkdirs()) {
                return;
            }
            LogUtil2.error("GalleryThumbCacheUtils", "ensureDirectory, mkdirs failed 1.");
            return;
        }
        LogUtil2.debug("GalleryThumbCacheUtils", "ensureDirectory, " + path + " is actually a normal file and rename failed! ");
        if (file.delete()) {
            if (file.mkdirs()) {
                return;
            }
            LogUtil2.error("GalleryThumbCacheUtils", "ensureDirectory, mkdirs failed. 2");
        } else {
            LogUtil2.debug("GalleryThumbCacheUtils", "ensureDirectory, " + path + " is actually a normal file and delete failed! ");
        }
    }

    /**
     * Stored under the sync result-code key; `resetGlobalStatus` writes it back to 0.
     */
    public static void setSyncResultCode(Context context, int code) {
        LogHelper.logIntValue("setSyncResultCode ", code, "GalleryProviderUtils");
        updateGlobalStatus(context, "key_sync_result_code", code);
    }

    /**
     * The gallery's row of the sync status: not syncing, with the given result code.
     */
    public static void updateGalleryStatus(Context context, int resultCode) {
        setSyncState(context, false);
        setSyncResultCode(context, resultCode);
    }

    /**
     * Brings an image's thumbnail up to date, trying the steps in order. A thumbnail that is
     * really the full file marks the row original. An existing thumbnail that has a global id, or
     * that takes the EXIF, is refreshed. When only a non-preferred local copy exists, it is
     * copied. Any other existing thumbnail is refreshed without EXIF. An image with a local
     * original gets a newly decoded and scaled JPEG.
     */
    public static void processImageThumb(Context context, ImageFile imageFile) {
        imageFile.checkMd5();
        boolean hasThumb = imageFile.hasThumb(context);
        if (hasThumb) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "processImageThumb, file=" + imageFile.mOriginalData + ", isOriginal=" + imageFile.isOriginalFile());
            String thumbPath = imageFile.getThumbPath(context);
            // A thumbnail whose length equals the size recorded for the image is taken as the full
            // file, so the row gets `_is_original_file`=1 by key instead of fresh thumbnail data.
            if (new File(thumbPath).length() == imageFile.mSize) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_is_original_file", Integer.valueOf(1));
                updateByKey(context, contentValues, imageFile.mKey);
                return;
            }
            // A thumbnail that already carries a global id needs no EXIF copy; otherwise the thumb
            // data is refreshed only when copying the image's EXIF into it succeeds.
            if (!TextUtils.isEmpty(imageFile.getThumbGid(context)) || ExifUtils.copyExifOfImage(imageFile, imageFile.getThumbPath(context), true)) {
                GalleryDataSync.updateThumbData(context, imageFile, true);
                return;
            }
        }
        // When the lookup with `true` finds no local file but the lookup with `false` does, that
        // file is copied whole into the thumbnail directory and the method stops.
        if (TextUtils.isEmpty(imageFile.findLocalFile(true))) {
            String findLocalFile = imageFile.findLocalFile(false);
            if (!TextUtils.isEmpty(findLocalFile)) {
                copyLocalFileAsThumb(context, findLocalFile, imageFile);
                return;
            }
        }
        if (hasThumb) {
            GalleryDataSync.updateThumbData(context, imageFile, false);
            return;
        }
        File file = null;
        if (imageFile.mMediaType == 1) {
            String findLocalFile = imageFile.findLocalFile(true);
            if (!TextUtils.isEmpty(findLocalFile)) {
                // The decoded bitmap's long side is aimed at the slim-limit target size; images
                // too small for that make `decodeSampledBitmap` return null.
                int thumbSize = GallerySlimLimitHelper.getLimitValues().getTargetSize();
                Bitmap bitmap = null;
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(findLocalFile);
                    bitmap = decodeSampledBitmap(fileInputStream.getFD(), null, thumbSize);
                } catch (Exception e) {
                    LogUtil2.warning("GalleryThumbCacheUtils", "decodeThumbnail, ex=" + e);
                } finally {
                    closeQuietly(fileInputStream);
                }
                LogUtil2.verbose("GalleryThumbCacheUtils", "getThumbNail, path=" + findLocalFile + ", bmp=" + bitmap);
                // A null bitmap covers both a failed decode and a picture too small to shrink;
                // either way the local file is copied as the thumbnail.
                if (bitmap == null) {
                    copyLocalFileAsThumb(context, findLocalFile, imageFile);
                } else {
                    String thumbDir = getThumbDir();
                    ensureDirectory(thumbDir);
                    // The JPEG is named by the image's thumb name, and the directory is recreated
                    // first in case it was removed or replaced by a plain file.
                    file = saveBitmapToFile(bitmap, new File(new File(thumbDir), imageFile.getThumbName() + ".jpg"));
                    if (file != null && file.exists()) {
                        // A generated JPEG within 10240 bytes of the original gains nothing, so it
                        // is deleted and the original is copied instead. For example, a
                        // 2,000,000-byte photo whose JPEG came out at 1,995,000 bytes differs by
                        // 5,000 and is replaced. If the delete fails, `file` is kept and the
                        // generated JPEG is used below.
                        if (Math.abs(file.length() - imageFile.mSize) < 10240) {
                            if (!file.delete()) {
                                LogHelper.logStringValue("getThumbNail, File.delete failed. path = ", findLocalFile, "GalleryThumbCacheUtils");
                            } else {
                                copyLocalFileAsThumb(context, findLocalFile, imageFile);
                                file = null;
                            }
                        }
                    } else {
                        file = null;
                    }
                }
            }
        }
        // Thumbnail data is updated with the result of copying EXIF into the new file, so a failed
        // EXIF copy still records the thumbnail but with `false`.
        if (file != null && file.exists()) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "processImageThumb, bmpFile=" + file.getAbsolutePath());
            GalleryDataSync.updateThumbData(context, imageFile, ExifUtils.copyExifOfImage(imageFile, file.getAbsolutePath(), false));
        }
    }

    /**
     * The default is used only when no row exists; a null context or query error gives false
     * regardless of the default.
     */
    public static boolean isSyncStateUpload(Context context, boolean defaultValue) {
        return queryGlobalStatus(context, "key_sync_state_upload", defaultValue ? 1 : 0) == 1;
    }

    /**
     * Same sorting as `getDownLoadRecycleFiles`, but for rows out of the recycle bin
     * (`_recycle_status`=0): operation 20 with status 2 goes to the add list, 21 to the delete
     * list, and 22 with status 2 to the cancel list. The result is null when nothing matches or
     * the query throws.
     */
    public static DownloadSyncInfo getDownLoadMediaDbFiles(Context context) {
        List<String> addList = new ArrayList<>();
        List<String> cancelList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        List<String> originalDataList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_upload_data", "_key", "_original_data", "_operation", "_file_download_status"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, "_file_id IS NOT NULL AND _global_id IS NOT NULL AND _operation >= 20 AND _recycle_status=0", null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            do {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                int operation = cursor.getInt(cursor.getColumnIndex("_operation"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("_file_download_status"));
                String originalData = cursor.getString(cursor.getColumnIndex("_original_data"));
                if (operation == 20 && downloadStatus == 2) {
                    if (!addList.contains(string)) {
                        addList.add(string);
                    }
                } else if (operation == 21) {
                    if (!deleteList.contains(string)) {
                        deleteList.add(string);
                    }
                    if (!originalDataList.contains(originalData)) {
                        originalDataList.add(originalData);
                    }
                } else if (operation == 22 && downloadStatus == 2 && !cancelList.contains(string)) {
                    cancelList.add(string);
                }
            } while (cursor.moveToNext());
            DownloadSyncInfo downloadSyncInfo = new DownloadSyncInfo();
            downloadSyncInfo.addList = addList;
            downloadSyncInfo.deleteList = deleteList;
            downloadSyncInfo.cancelList = cancelList;
            return downloadSyncInfo;
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getDownLoadMediaDbFiles, e=" + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scans one download cursor and returns the size level of the first row that can start, is
     * allowed by the settings and needs downloading. For original-file downloads with slimming on,
     * no cursor is opened and -1 comes back. An empty `_upload_data` triggers
     * `clearInvalidUploadItem` and stops the scan at once, so rows after it are not looked at in
     * this call.
     */
    private static int getWaitingDownloadFilesPriority(Context context, boolean isOrigin) {
        LogUtil2.info("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, isOrigin = " + isOrigin);
        Cursor cursor = null;
        try {
            if (!isOrigin) {
                cursor = getDownloadFilesCursor(context);
            } else if (!PrefUtils.isGallerySlimming(context)) {
                cursor = getDownloadOriginFilesCursor(context);
            }
            if (cursor != null && cursor.getCount() != 0) {
                LogUtil2.info("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, count = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                    int failedCount = cursor.getInt(cursor.getColumnIndex("_file_failed_count"));
                    long failedTime = cursor.getLong(cursor.getColumnIndex("_file_failed_time"));
                    int operation = cursor.getInt(cursor.getColumnIndex("_operation"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String thumbMd5 = cursor.getString(cursor.getColumnIndex("_thumb_md5"));
                    if (TextUtils.isEmpty(string)) {
                        LogUtil2.error("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, uploadData is null.");
                        GalleryDataSync.clearInvalidUploadItem(context);
                        break;
                    }
                    ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                    fromJson.mFileFailedCount = failedCount;
                    fromJson.mFileFailedTime = failedTime;
                    fromJson.mThumbMd5 = thumbMd5;
                    fromJson.mOperation = operation;
                    // `makeKey` fills `mKey` from the row data; the `updateByKey` call below
                    // depends on it.
                    fromJson.makeKey();
                    long size = fromJson.mSize;
                    if (size > 0 && fromJson.canStartSync(id) && fromJson.canSyncBySetting(context, false)) {
                        boolean needDownload = fromJson.needDownload(context, isOrigin);
                        LogUtil2.verbose("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, needDownload=" + needDownload + ", file.key=" + fromJson.mKey);
                        if (needDownload) {
                            // In the normal pass, a row that needs downloading but is not a
                            // download operation is skipped with a warning rather than returned.
                            if (!isOrigin && !fromJson.isDownloadOperation()) {
                                LogUtil2.warning("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, invalid state.");
                                continue;
                            }
                            return getSizeLevel(size);
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_file_download_status", Integer.valueOf(2));
                        // A row that no longer needs downloading is set to download status 2,
                        // which takes it out of the normal download query (status 0 only) on later
                        // scans.
                        updateByKey(context, contentValues, fromJson.mKey);
                    } else {
                        LogUtil2.warning("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, size=" + size + ", canStartSync=" + fromJson.canStartSync(id));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getWaitingDownloadFilesProirity, e=" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * `Integer.parseInt` throws `NumberFormatException` for a non-numeric id; a null or empty
     * filter list gives false.
     */
    static boolean isInBucketList(Context context, String str) {
        List<Integer> rootFilterIds = GalleryFileUtil.getRootFilterIds(context, false);
        return rootFilterIds != null && !rootFilterIds.isEmpty() && rootFilterIds.contains(Integer.parseInt(str));
    }

    /**
     * Removes all locally synced data in five timed steps. Pending downloads are cancelled first,
     * and every synced row's original and recycle paths are mapped. The files in that map are then
     * deleted, and their media-store and recycle rows are removed in pages of 400. Next the sync
     * tables are cleared and a media scan is requested; last, every file in the thumbnail
     * directory is deleted. The logged times are cumulative from the start.
     */
    public static void deleteLocalSyncedData(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil2.info("GalleryProviderUtils", "deleteLocalSyncedData, start.");
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        // Selects rows with a file id, a global id and download status 1; each becomes a
        // download-type (1) entry passed to the file-sync manager for cancelling.
        String str = new StringBuilder().append("_file_id IS NOT NULL  AND _global_id IS NOT NULL ").append(" AND ").append("_file_download_status").append("=").append(1).toString();
        String[] strArr = {"_upload_data"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, str, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<SyncFilesParams> arrayList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    ImageFile fromJson = GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("_upload_data")), ImageFile.class);
                    // A recycled file is cancelled by its `_data` path, any other by its original
                    // path.
                    String filePath = fromJson.isRecycle() ? fromJson.mData : fromJson.mOriginalData;
                    arrayList.add(new SyncFilesParams("album", 1, filePath, null, fromJson.mSize, fromJson.mFileid, 0, 0, 0, null, 0, fromJson.mMediaType, fromJson.mMd5, fromJson.mOrientation, fromJson.mMimeType));
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "cancelDownloading, cancel downloding file=" + fromJson.makeKey());
                }
                if (arrayList.size() > 0) {
                    AppComponentImpl.getInstance().getFileSyncManager().cancelSyncFiles("album", arrayList);
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "cancelDownloading, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, cancelDownloading cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        Map<String, String> hashMap = new HashMap<>();
        Cursor syncedCursor = null;
        try {
            Uri uri2 = ImagesUris.imagesUri;
            // The path map covers every row with a global id, whether downloaded or not; it must
            // be built before `clearAllSyncDB` removes the rows.
            syncedCursor = context.getContentResolver().query(uri2, new String[]{"_original_data", "_data"}, "_global_id NOT NULL ", null, null);
            if (syncedCursor != null && syncedCursor.getCount() > 0) {
                LogUtil2.debug("GalleryProviderUtils", "getDeleteFileList, " + syncedCursor.getCount() + " item need to be deleted.");
                while (syncedCursor.moveToNext()) {
                    String recyclePath = syncedCursor.getString(syncedCursor.getColumnIndex("_data"));
                    String originalPath = syncedCursor.getString(syncedCursor.getColumnIndex("_original_data"));
                    // Keyed by original path: when two rows share one, the later row's recycle
                    // path replaces the earlier one.
                    hashMap.put(originalPath, recyclePath);
                    LogUtil2.verbose("GalleryProviderUtils", "getDeleteFileList, recyclePath=" + recyclePath + ", originalPath=" + originalPath);
                }
            }
        } catch (Exception e2) {
            LogUtil2.warningWithThrowable("GalleryProviderUtils", "getDeleteFileList, e=", e2);
        } finally {
            if (syncedCursor != null) {
                syncedCursor.close();
            }
        }
        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, getDeleteFileList cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        ArrayList<String> deleteFilesInMap = GalleryFileUtil.deleteFilesInMap(hashMap);
        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, deleteFileList cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        LogUtil2.info("GalleryProviderUtils", "deleteLocalSyncedData, deleteList.size=" + hashMap.size() + ", realDeleteList.size=" + deleteFilesInMap.size());
        if (!deleteFilesInMap.isEmpty()) {
            // `paginate(list, pageIndex, 400)` gives the page at that index, and the loop stops on
            // a null or empty page. For example, 950 deleted paths give pages of 400, 400 and 150,
            // then an empty page.
            List<String> page = com.android.ex.chips.util.CloudUtils.paginate(deleteFilesInMap, 0, 400);
            int pageIndex = 0;
            for (; page != null && !page.isEmpty(); page = com.android.ex.chips.util.CloudUtils.paginate(deleteFilesInMap, pageIndex, 400)) {
                try {
                    StringBuilder buildInClause = MediaDataSyncUtils.buildInClause(page.size(), "_data");
                    String[] strArr2 = new String[page.size()];
                    page.toArray(strArr2);
                    // Rows are matched on `_data IN (...)` against the external files URI, with
                    // `deletedata=false` appended as a query parameter.
                    Uri build = MediaStore.Files.getContentUri("external").buildUpon().appendQueryParameter("deletedata", String.valueOf(false)).build();
                    int delete = context.getContentResolver().delete(build, buildInClause.toString(), strArr2);
                    TraceLogger.getInstance(context).submitTraceRequests(page, "MediaDelete", "ClearSyncInfo", true);
                    if (LogUtil2.debugMode) {
                        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, deleteMediaDb result=" + delete);
                    }
                } catch (Exception e3) {
                    LogHelper.logWarning("deleteLocalSyncedData, deleteMediaDb, e=", e3, "GalleryProviderUtils");
                }
                // Media-store and recycle deletions have separate `try` blocks, so a failure in
                // one still lets the other run for the same page.
                try {
                    StringBuilder buildInClause2 = MediaDataSyncUtils.buildInClause(page.size(), "_data");
                    String[] strArr3 = new String[page.size()];
                    page.toArray(strArr3);
                    int delete2 = context.getContentResolver().delete(RecycleDataSyncUtil.RECYCLE_URI, buildInClause2.toString(), strArr3);
                    TraceLogger.getInstance(context).submitTraceRequests(page, "RecycleDelete", "ClearSyncInfo", true);
                    if (LogUtil2.debugMode) {
                        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, deleteRecycelDb, result=" + delete2);
                    }
                } catch (Exception e4) {
                    LogHelper.logWarning("deleteLocalSyncedData, deleteRecycelDb, e=", e4, "GalleryProviderUtils");
                }
                pageIndex++;
            }
        }
        LogUtil2.debug("GalleryProviderUtils", "deleteLocalSyncedData, delete db, cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        clearAllSyncDB(context);
        MediaDataSyncUtils.notifyMediaDbScan(context);
        // Only plain files directly inside the thumbnail directory are deleted; subdirectories and
        // their contents stay.
        String thumbDir = getThumbDir();
        if (TextUtils.isEmpty(thumbDir)) {
            LogUtil2.warning("GalleryThumbCacheUtils", "clearAllCached, dirPath is null.");
        } else {
            File file = new File(thumbDir);
            if (file.exists() && file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length != 0) {
                    int length = listFiles.length;
                    // `length` is the number of entries listed, not the number deleted, and it is
                    // reported as both counts to the trace even when some deletes fail.
                    for (int i = 0; i < listFiles.length; i++) {
                        File file2 = listFiles[i];
                        if (file2.exists() && file2.isFile() && !file2.delete()) {
                            LogUtil2.error("GalleryThumbCacheUtils", "clearAllCached, file delete failed.");
                        }
                    }
                    LogUtil2.warning("GalleryThumbCacheUtils", "clearAllCached, count=" + length);
                    TraceLogger.getInstance(context).submitClearThumb(length, length, "clearAllCached");
                }
            } else {
                LogUtil2.warning("GalleryThumbCacheUtils", "clearAllCached, dir not exists.");
            }
        }
        TraceLogger.getInstance(context).submitTraceRequests(deleteFilesInMap, "MediaDelete", "ClearSyncInfo", true);
        LogUtil2.info("GalleryProviderUtils", "deleteLocalSyncedData, end. cost time=" + (System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Clears only the images and filter-dirs tables; files, the media store and thumbnails are not
     * touched.
     */
    public static void clearSyncData(Context context) {
        clearAllSyncDB(context);
    }

    public static void setSpaceFullState(Context context, boolean on) {
        updateGlobalStatus(context, "key_space_full_state", on ? 1L : 0L);
    }

    public static void setRecoveryEndTime(Context context, long endTime) {
        LogUtil2.debug("GalleryProviderUtils", "setRecoveryEndTime:" + endTime);
        updateGlobalStatus(context, "key_recovery_end_time", endTime);
    }

    /**
     * True only when the stored value is exactly 1; a null context or query error gives false.
     */
    public static boolean isSyncState(Context context, boolean defaultValue) {
        return queryGlobalStatus(context, "key_sync_state", defaultValue ? 1 : 0) == 1;
    }

    /**
     * Deletes images rows by `_id` through a `BatchDeleter`. `flush` runs in `finally`, so ids
     * added before a failure are still deleted, and all errors are swallowed.
     */
    static void deleteGalleryDBById(Context context, List<Integer> list) {
        BatchDeleter batchDeleter = new BatchDeleter(context.getContentResolver(), ImagesUris.imagesUri, "_id");
        try {
            for (Integer num : list) {
                batchDeleter.add(String.valueOf(num.intValue()));
            }
        } catch (Throwable th) {
            LogUtil2.error("GalleryProviderUtils", "deleteGalleryDBById, t1=" + th);
        } finally {
            try {
                batchDeleter.flush();
            } catch (Throwable th2) {
                LogUtil2.error("GalleryProviderUtils", "deleteGalleryDBById, t2=" + th2);
            }
        }
    }

    /**
     * Finds the distinct bucket ids of rows whose original path matches any of the LIKE patterns
     * built from the list. A non-numeric `_bucket_id` makes `Integer.valueOf` throw, which ends
     * the scan and returns the ids read so far.
     */
    public static List<Integer> getChildBucketIdsByParent(Context context, List<String> list) {
        String[] strArr = {"_key", "_bucket_id"};
        StringBuilder buildLikeClause = MediaDataSyncUtils.buildLikeClause(list.size(), "_original_data");
        // The GROUP BY suffix is added only when the built clause is non-empty, so it always
        // follows a real LIKE condition.
        if (buildLikeClause.length() > 0) {
            buildLikeClause.append(") GROUP BY (_bucket_id");
        }
        String[] strArr2 = new String[list.size()];
        list.toArray(strArr2);
        ArrayList<Integer> arrayList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryImages(context, null, strArr, buildLikeClause.toString(), strArr2, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("_bucket_id"));
                    if (string != null) {
                        arrayList.add(Integer.valueOf(string));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", "getChildBucketidsByParent, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Stored inverted: on writes 0 and off writes 1, and `initGallerySwitchState` reads 0 as on.
     */
    public static void setGalleryBackupFile(Context context, boolean on) {
        updateGlobalStatus(context, "key_gallery_backup_file", on ? 0L : 1L);
    }

    /**
     * Resets uploads stuck at status 1 that started more than 24 hours (86400000 ms) ago, leaving
     * out the ids the sync engine still tracks. A stuck row that already has a file id is set to
     * status 2. A stuck row without one goes back to status 0 with percent 0, a new start time and
     * operation 1, so it is offered again. Returns true if either update changed a row.
     */
    private static boolean clearErrorUploadStatus(Context context, List<SyncFilesParams> list) {
        long currentTimeMillis = System.currentTimeMillis();
        String str = LogHelper.concatLong("_file_upload_status=1 AND _start_sync_time < ", System.currentTimeMillis() - 86400000L);
        Integer num = 0;
        String[] strArr;
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            strArr = new String[list.size()];
            Iterator<SyncFilesParams> it = list.iterator();
            int i = 0;
            while (it.hasNext()) {
                // One `?` is added per tracked item and its id goes into the matching argument
                // slot; for three items this adds ` AND _id NOT IN ( ?,?,? )`.
                strArr[i] = String.valueOf(it.next().getItemId());
                sb.append("?,");
                i++;
            }
            if (sb.length() > 0) {
                // Removes the trailing comma left by the loop before the list is closed.
                sb.delete(sb.length() - 1, sb.length());
                str = str + " AND _id NOT IN ( " + sb.toString() + " )";
            }
        } else {
            // With no tracked items the selection has no placeholders, so the arguments must be
            // null as well.
            strArr = null;
        }
        ContentValues contentValues = new ContentValues();
        String successSelection = LogHelper.concatFour(str, " AND ", "_file_id", " IS NOT NULL ");
        contentValues.put("_file_upload_status", Integer.valueOf(2));
        int updateImages = updateImages(context, null, contentValues, successSelection, strArr);
        ContentValues contentValues2 = new ContentValues();
        String failedSelection = LogHelper.concatFour(str, " AND ", "_file_id", " IS NULL ");
        contentValues2.put("_file_upload_status", num);
        contentValues2.put("_sync_percent", num);
        contentValues2.put("_start_sync_time", Long.valueOf(System.currentTimeMillis()));
        contentValues2.put("_operation", Integer.valueOf(1));
        int updateImages2 = updateImages(context, null, contentValues2, failedSelection, strArr);
        LogUtil2.verbose("GalleryProviderSyncFileUtils", "clearErrorUploadStatus, uploaded failed count=" + updateImages2 + ", sucess count=" + updateImages + ", cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        return updateImages > 0 || updateImages2 > 0;
    }

    /**
     * A null URI means the images table; a provider error is logged and gives null, so callers
     * must null-check and close the cursor.
     */
    public static Cursor queryImages(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        if (uri == null) {
            uri = ImagesUris.imagesUri;
        }
        try {
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogHelper.logError("queryImages, e = ", e, "GalleryProviderUtils");
            return null;
        }
    }

    /**
     * Builds one upload batch (kind 0) from the upload cursor. Rows are enriched with their column
     * values and must have a positive size and pass `canStartSync`, `needUpload` and
     * `canSyncBySetting(context, true)`. When any shared-upload md5s are pending, only rows with
     * those md5s count toward the batch. The result is null when no row exists or on any
     * exception.
     */
    public static SyncFileBatch getUploadFileList(Context context, long maxTotalSize, int maxCount) {
        LogUtil2.info("GalleryProviderSyncFileUtils", "getUploadFileList-maxnumber:" + maxCount);
        List<RankSyncFile> arrayList = new ArrayList<>();
        SyncFileBatch syncFileBatch = new SyncFileBatch(0);
        Cursor cursor = null;
        try {
            cursor = getUploadFilesCursor(context);
            // The share lookup moves through this same cursor, so it must run before the scan; the
            // `moveToFirst` below puts the cursor back at the start.
            Set<String> allShareUploadFileMD5 = getAllShareUploadFileMD5(context, cursor);
            LogUtil2.debug("GalleryProviderSyncFileUtils", "shareUploadFile:" + allShareUploadFileMD5.size());
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int count = 0;
            long totalSize = 0;
            do {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                int failedCount = cursor.getInt(cursor.getColumnIndex("_file_failed_count"));
                long failedTime = cursor.getLong(cursor.getColumnIndex("_file_failed_time"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Column values replace the JSON copy for failure state, file id, `_file_id_copy`
                // and `_only_original`.
                int fileIdCopy = cursor.getInt(cursor.getColumnIndex("_file_id_copy"));
                int onlyOriginal = cursor.getInt(cursor.getColumnIndex("_only_original"));
                String fileId = cursor.getString(cursor.getColumnIndex("_file_id"));
                ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                fromJson.mFileFailedCount = failedCount;
                fromJson.mFileFailedTime = failedTime;
                fromJson.setFileIdCopy(fileIdCopy);
                fromJson.mFileid = fileId;
                fromJson.mIsOnlyOriginal = onlyOriginal;
                long size = fromJson.mSize;
                boolean canStartSync;
                boolean needUpload;
                if (size > 0) {
                    canStartSync = fromJson.canStartSync(id);
                    if (canStartSync) {
                        needUpload = fromJson.needUpload();
                        if (needUpload && fromJson.canSyncBySetting(context, true)) {
                            // Runs before the params are built, so a file id borrowed from another
                            // row with the same md5 reaches the params below. It also runs for
                            // rows the share filter later leaves out.
                            checkRepeatedMd5File(context, fromJson);
                            String filePath = fromJson.mRecycle == 1 ? fromJson.mData : fromJson.mOriginalData;
                            int sizeLevel = getSizeLevel(size);
                            if (filePath == null) {
                                LogUtil2.warning("GalleryProviderSyncFileUtils", "getUploadFileList-filePath is null.");
                            }
                            SyncFilesParams syncFilesParams = new SyncFilesParams("album", 0, filePath, null, size, null, id, sizeLevel, 0, null, 0, fromJson.mMediaType, fromJson.mMd5, fromJson.mOrientation, fromJson.mMimeType);
                            // The params carry the borrowed file id only when the copy flag is set
                            // and a file id is actually present.
                            if (fromJson.isFileIdCopy() && !TextUtils.isEmpty(fromJson.mFileid)) {
                                syncFilesParams.setFileIdCopy(true);
                                syncFilesParams.setFileId(fromJson.mFileid);
                            }
                            RankSyncFile rankSyncFile = new RankSyncFile(syncFilesParams, fromJson.mDateTaken);
                            // The batch level comes from the first row that passes the share
                            // filter; with a non-empty share set, rows whose md5 is not in it are
                            // left out and not counted.
                            if (syncFileBatch.sizeLevel == -1 && (allShareUploadFileMD5.isEmpty() || allShareUploadFileMD5.contains(fromJson.mMd5))) {
                                syncFileBatch.sizeLevel = sizeLevel;
                            }
                            if (allShareUploadFileMD5.isEmpty() || allShareUploadFileMD5.contains(fromJson.mMd5)) {
                                totalSize += size;
                                count++;
                                // Batch rule: every item must share the first item's size level,
                                // and the running total and count already include the item being
                                // tested. The first item that breaks a limit closes the batch and
                                // is left out, unless it is the only item so far, so a file larger
                                // than maxTotalSize still gets a batch of its own. Example with maxTotalSize = 100 MB, maxCount
                                // = 50 and files of 25, 30 and 45 MB at one level: the totals are
                                // 25, 55 and 100, and since 100 is not below maxTotalSize, the third file
                                // closes a batch of two.
                                if (totalSize < maxTotalSize && count < maxCount && sizeLevel == syncFileBatch.sizeLevel) {
                                    arrayList.add(rankSyncFile);
                                } else {
                                    if (count > 1) {
                                        syncFileBatch.setItems(arrayList);
                                        return syncFileBatch;
                                    }
                                    arrayList.add(rankSyncFile);
                                }
                            }
                            // Eligible rows skip the verbose log below, so that log lists only
                            // rejected rows.
                            continue;
                        }
                    } else {
                        needUpload = false;
                    }
                } else {
                    canStartSync = false;
                    needUpload = false;
                }
                LogUtil2.verbose("GalleryProviderSyncFileUtils", "getUploadFileList-size:" + size + ", canStart:" + canStartSync + ", needUpload:" + needUpload + ", canSyncBySetting:" + fromJson.canSyncBySetting(context, true));
            } while (cursor.moveToNext());
            syncFileBatch.setItems(arrayList);
            return syncFileBatch;
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getUploadFileList-e:" + e);
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resets downloads stuck at status 1 for over 24 hours that have a global id and are not
     * tracked by the sync engine. They go back to status 0 with percent 0 and a new start time, so
     * the download queries select them again. Returns true if any row changed.
     */
    private static boolean clearErrorDownloadStatus(Context context, List<SyncFilesParams> list) {
        long currentTimeMillis = System.currentTimeMillis();
        String str = LogHelper.concatLong("_file_download_status=1 AND _start_sync_time < ", System.currentTimeMillis() - 86400000L);
        Integer num = 0;
        String[] strArr;
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            strArr = new String[list.size()];
            Iterator<SyncFilesParams> it = list.iterator();
            int i = 0;
            while (it.hasNext()) {
                strArr[i] = String.valueOf(it.next().getItemId());
                sb.append("?,");
                i++;
            }
            if (sb.length() > 0) {
                sb.delete(sb.length() - 1, sb.length());
                // The sync engine's ids are excluded in the same way as in
                // `clearErrorUploadStatus`: one placeholder per tracked item, with the trailing
                // comma removed.
                str = str + " AND _id NOT IN ( " + sb.toString() + " )";
            }
        } else {
            strArr = null;
        }
        ContentValues contentValues = new ContentValues();
        String selection = LogHelper.concatFour(str, " AND ", "_global_id", " IS NOT NULL ");
        contentValues.put("_file_download_status", num);
        contentValues.put("_sync_percent", num);
        contentValues.put("_start_sync_time", Long.valueOf(System.currentTimeMillis()));
        int updateImages = updateImages(context, null, contentValues, selection, strArr);
        LogUtil2.verbose("GalleryProviderSyncFileUtils", "clearErrorDownloadStatus, downloaded failed count=" + updateImages + ", cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        return updateImages > 0;
    }

    public static void setSyncStateDownloadOrigin(Context context, boolean on) {
        updateGlobalStatus(context, "key_sync_state_download_origin", on ? 1L : 0L);
    }

    /**
     * Matches on `_key` with a bound argument; returns the number of rows updated, or 0 on error.
     */
    public static int updateByKey(Context context, ContentValues contentValues, String key) {
        return updateImages(context, null, contentValues, "_key=?", new String[]{key});
    }

    /**
     * Copies a local file into the thumbnail directory under the image's thumb name with a `.jpg`
     * suffix, whatever the source format, deleting any old file there first. Thumbnail data is
     * recorded only when the copy exists and its length differs from the recorded size of the
     * image. If the copy already has a global id in its EXIF the flag is true; otherwise it is the
     * result of copying the image's EXIF into it. Exceptions are logged and swallowed.
     */
    private static void copyLocalFileAsThumb(Context context, String str, ImageFile imageFile) {
        if (!TextUtils.isEmpty(str)) {
            String thumbDir = getThumbDir();
            ensureDirectory(thumbDir);
            File file = new File(str);
            File file2 = new File(thumbDir, imageFile.getThumbName() + ".jpg");
            try {
                if (file2.exists() && !file2.delete()) {
                    LogUtil2.warning("GalleryThumbCacheUtils", "copyLocalFileAsThumb, delete file failed.");
                }
                LogUtil2.verbose("GalleryThumbCacheUtils", "copyLocalFileAsThumb, path=" + imageFile.mOriginalData);
                File copyFile = RecycleDirManager.copyFile(file, file2, false);
                if (copyFile != null && copyFile.exists() && copyFile.length() != imageFile.mSize) {
                    GalleryDataSync.updateThumbData(context, imageFile, TextUtils.isEmpty(ExifUtils.getFileGlobalId(copyFile.getAbsolutePath())) ? ExifUtils.copyExifOfImage(imageFile, copyFile.getAbsolutePath(), true) : true);
                }
            } catch (Exception e) {
                LogHelper.logError("copyLocalFileAsThumb, file copyFile failed. e=", e, "GalleryThumbCacheUtils");
            }
        }
    }

    /**
     * After the first call `thumbDirPath` is never empty, so the empty-path branches in callers
     * only guard against an unset field.
     */
    public static String getThumbDir() {
        if (TextUtils.isEmpty(thumbDirPath)) {
            thumbDirPath = "/storage/emulated/0/.ColorOSGalleryOcloud";
        }
        return thumbDirPath;
    }

    /**
     * Deletes by `_id` with no other condition; errors give 0 inside `deleteImages` and are not
     * reported back.
     */
    public static void deleteById(Context context, int id) {
        deleteImages(context, null, "_id IS " + String.valueOf(id), null);
    }

    /**
     * Splits the md5s of shared-upload rows by whether the upload cursor holds a row with the same
     * non-empty md5. Matches are returned; the rest are deleted from the shared-upload table. The
     * inner scan runs once for each shared row, so the cost is shared rows times upload rows. When
     * the upload cursor is null or empty nothing is classified, nothing is deleted and the set
     * comes back empty, which the caller treats as no share filter.
     */
    private static Set<String> getAllShareUploadFileMD5(Context context, Cursor cursor) {
        Set<String> pendingMd5s = new HashSet<>();
        Set<String> orphanMd5s = new HashSet<>();
        Cursor shareUploadCursor = null;
        try {
            shareUploadCursor = getShareUploadCursor(context);
            if (shareUploadCursor != null && shareUploadCursor.moveToFirst()) {
                do {
                    String shareMd5 = shareUploadCursor.getString(shareUploadCursor.getColumnIndex("sync_file_md5"));
                    if (cursor != null && cursor.moveToFirst()) {
                        boolean found = false;
                        do {
                            // Empty md5s on either side never match, so a shared row without an
                            // md5 always counts as an orphan when the upload cursor has rows.
                            String uploadMd5 = cursor.getString(cursor.getColumnIndex("_md5"));
                            if (!TextUtils.isEmpty(uploadMd5) && !TextUtils.isEmpty(shareMd5) && shareMd5.equals(uploadMd5)) {
                                found = true;
                                break;
                            }
                        } while (cursor.moveToNext());
                        if (found) {
                            pendingMd5s.add(shareMd5);
                        } else {
                            orphanMd5s.add(shareMd5);
                        }
                    }
                } while (shareUploadCursor.moveToNext());
                for (String md5 : orphanMd5s) {
                    LogUtil2.error("GalleryProviderSyncFileUtils", "delete:" + orphanMd5s.size());
                    // Each orphan md5 is deleted in its own provider call by `sync_file_md5`.
                    context.getContentResolver().delete(SyncContract.UPLOAD_SYNCS_URI, "sync_file_md5 = ?", new String[]{md5});
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getAllShareUploadFileMD5-e:" + e);
            e.printStackTrace();
        } finally {
            if (shareUploadCursor != null) {
                shareUploadCursor.close();
            }
        }
        return pendingMd5s;
    }

    /**
     * Uses `_data_taken` unless it is 0 or less, then falls back to `_date_modified`; returns -1
     * when no row has this global id or the query failed.
     */
    public static long getCaptureTime(Context context, String globalId) {
        Cursor cursor = null;
        try {
            cursor = queryImages(context, null, new String[]{"_data_taken", "_date_modified"}, "_global_id=?", new String[]{globalId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long j = cursor.getLong(cursor.getColumnIndex("_data_taken"));
                return j <= 0 ? cursor.getLong(cursor.getColumnIndex("_date_modified")) : j;
            }
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds any existing row with the same md5 that already has a file id and an operation other
     * than 21 or 2. Its file id and `_route_sn` are copied onto every same-md5 row still without a
     * file id and at upload status 0, with `_file_id_copy`=1. The first matching row is used, and
     * the query has no ordering. When rows were updated, the in-memory `ImageFile` is given the
     * same file id and flag. Returns the number of rows updated, or 0.
     */
    private static int checkRepeatedMd5File(Context context, ImageFile imageFile) {
        long currentTimeMillis = System.currentTimeMillis();
        LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5File, md5=" + imageFile.mMd5);
        Uri uri = ImagesUris.imagesUri;
        String[] strArr = {"_md5", "_upload_data", "_file_id", "_id", "_route_sn"};
        int count = 0;
        Cursor queryImages = queryImages(context, uri, strArr, "_operation IS NOT 21 AND _operation IS NOT 2 AND _file_id IS NOT NULL AND _md5=?", new String[]{imageFile.mMd5}, null);
        if (queryImages != null) {
            try {
                if (queryImages.moveToFirst()) {
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5File, has file_id count=" + queryImages.getCount());
                    String string = queryImages.getString(queryImages.getColumnIndex("_file_id"));
                    String string2 = queryImages.getString(queryImages.getColumnIndex("_route_sn"));
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_file_id", string);
                    contentValues.put("_file_id_copy", Integer.valueOf(1));
                    contentValues.put("_route_sn", string2);
                    count = updateImages(context, uri, contentValues, "_file_id IS NULL AND _file_upload_status=0 AND _md5=?", new String[]{imageFile.mMd5});
                    if (count > 0) {
                        imageFile.setFileIdCopy(1);
                        imageFile.mFileid = string;
                    }
                    LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5File, update count=" + count);
                }
            } catch (Exception e) {
                LogUtil2.error("GalleryProviderSyncFileUtils", "checkRepeatedMd5File, e1=" + e);
            } finally {
                queryImages.close();
            }
        }
        LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5File, cost time=" + (System.currentTimeMillis() - currentTimeMillis));
        return count;
    }

    /**
     * Deletes every row with this `_key` through a bound argument.
     */
    public static void deleteByKey(Context context, String key) {
        deleteImages(context, null, "_key=?", new String[]{key});
    }

    /** Deletes the rows of these images, matched by key. */
    static void deleteImages(Context context, List<ImageFile> images) {
        // Null images and images without a key are skipped; each remaining key is a separate
        // provider delete.
        for (ImageFile image : images) {
            if (image != null && image.mKey != null) {
                deleteByKey(context, image.mKey);
            }
        }
    }

    /**
     * Builds one `ImageFile` per row with the given `from` value. A null cursor gives an empty
     * list. An exception from the constructor propagates, but `finally` still closes the cursor.
     */
    public static List<ImageFile> queryImageFilesOfType(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int from) {
        List<ImageFile> arrayList = new ArrayList<>();
        Cursor queryImages = queryImages(context, uri, projection, selection, selectionArgs, sortOrder);
        if (queryImages != null) {
            try {
                if (queryImages.moveToFirst()) {
                    do {
                        arrayList.add(new ImageFile(queryImages, from));
                    } while (queryImages.moveToNext());
                }
            } finally {
                queryImages.close();
            }
        }
        return arrayList;
    }

    /**
     * Decodes the file at full resolution (no sampling) and writes it as a JPEG into the thumbnail
     * directory. The result is null when the path is missing, the decode fails or an exception
     * occurs. The caller owns the returned file.
     */
    public static File transformToJpg(Context context, String path) {
        if (!new File(path).exists()) {
            return null;
        }
        File file = null;
        try {
            Bitmap decodeThumbnail = decodeThumbnail(path);
            if (decodeThumbnail != null) {
                String thumbDir = getThumbDir();
                ensureDirectory(thumbDir);
                // The name joins the path's hash code and the current time in milliseconds, so
                // repeated calls for one path create separate files.
                file = new File(new File(thumbDir), path.hashCode() + "_" + System.currentTimeMillis() + ".temp.jpg");
                return saveBitmapToFile(decodeThumbnail, file);
            }
        } catch (Exception e) {
            LogHelper.logWarning("transformToJpg, e=", e, "GalleryThumbCacheUtils");
            if (file != null && !file.delete()) {
                LogUtil2.info("GalleryThumbCacheUtils", "copyLocalFileAsThumb, delete file failed.");
            }
        }
        return null;
    }

    /**
     * Same as `queryImageFilesOfType` with `from` fixed to 2.
     */
    public static List<ImageFile> queryImageFiles(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryImageFilesOfType(context, uri, projection, selection, selectionArgs, sortOrder, 2);
    }

    /**
     * Returns the first matching row with all columns, or null when nothing matches, the query
     * fails or the row cannot be read.
     */
    public static ImageFile queryImageFile(Context context, String selection, String[] selectionArgs) {
        Cursor queryImages = queryImages(context, null, null, selection, selectionArgs, null);
        if (queryImages == null) {
            return null;
        }
        try {
            if (queryImages.getCount() > 0) {
                queryImages.moveToFirst();
                return new ImageFile(queryImages, 2);
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", "queryImageFile, e=" + e);
        } finally {
            queryImages.close();
        }
        return null;
    }

    public static boolean isSyncStateDownload(Context context, boolean defaultValue) {
        return queryGlobalStatus(context, "key_sync_state_download", defaultValue ? 1 : 0) == 1;
    }

    /**
     * Stored under the support key as given; no other method here reads it.
     */
    public static void setSupport(Context context, long support) {
        updateGlobalStatus(context, "key_support", support);
    }

    /**
     * Loads full images rows whose `_global_id` is in the list, asking in pages of 500 bound
     * arguments. For example, 1200 ids are queried as 500, 500 and 200. A failed page is logged
     * and skipped, so the result can be partial. A null or empty list gives null.
     */
    public static List<ImageFile> getThirdDeleteFileList(Context context, List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<ImageFile> arrayList = new ArrayList<>();
        List<String> page = com.android.ex.chips.util.CloudUtils.paginate(list, 0, 500);
        int total = 0;
        int pageIndex = 0;
        for (; page != null && !page.isEmpty(); page = com.android.ex.chips.util.CloudUtils.paginate(list, pageIndex, 500)) {
            total += page.size();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ImagesUris.imagesUri;
            StringBuilder buildInClause = MediaDataSyncUtils.buildInClause(page.size(), "_global_id");
            String[] strArr = new String[page.size()];
            page.toArray(strArr);
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(uri, null, buildInClause.toString(), strArr, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        arrayList.add(new ImageFile(cursor, 2));
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("GalleryProviderSyncFileUtils", "getThirdDeleteFileList, e = " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            pageIndex++;
        }
        // `total` counts ids asked for, not rows found, so the logged success only checks that
        // every page was issued.
        LogHelper.logBoolean(LogHelper.newBuilderWithCount("getThirdDeleteFileList, refactor_db_batch count=", total, ", sucessful="), total == list.size(), "GalleryProviderSyncFileUtils");
        return arrayList;
    }

    /**
     * Decodes at full size with default options; any failure gives null, and the stream is always
     * closed.
     */
    private static Bitmap decodeThumbnail(String path) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            return BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, null);
        } catch (Exception e) {
            LogUtil2.warning("GalleryThumbCacheUtils", "decodeThumbnail, ex=" + e);
            return null;
        } finally {
            closeQuietly(fileInputStream);
        }
    }

    /**
     * Deletes `.jpg` files in the thumbnail directory that no images row points to. The expected
     * paths come from each row's key and md5 through `ImageFile.getThumbPath`. When no expected
     * paths are found, nothing is deleted, so a cleared or unreadable table does not wipe the
     * cache.
     */
    public static void clearInvalidThumb(Context context) {
        String thumbDir = getThumbDir();
        if (TextUtils.isEmpty(thumbDir)) {
            LogUtil2.error("GalleryThumbCacheUtils", "clearIvalidThumb, dirPath is null.");
            return;
        }
        File file = new File(thumbDir);
        if (!file.exists() || !file.isDirectory()) {
            LogUtil2.debug("GalleryThumbCacheUtils", "clearIvalidThumb, dir not exists.");
            return;
        }
        File[] listFiles = file.listFiles();
        if (listFiles == null || listFiles.length == 0) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, no cache.");
            return;
        }
        List<File> thumbFiles = new ArrayList<>();
        List<Long> thumbSizes = new ArrayList<>();
        int i = 0;
        for (File file2 : listFiles) {
            if (file2 != null && file2.isFile() && file2.getName().endsWith(".jpg")) {
                thumbSizes.add(Long.valueOf(file2.length()));
                thumbFiles.add(file2);
            }
        }
        // `cacheLength` is the total byte size of the `.jpg` files; only those files take part in
        // the cleanup.
        long cacheLength = 0;
        for (Long size : thumbSizes) {
            cacheLength += size;
        }
        ArrayList<String> pathList = new ArrayList<>();
        String[] strArr = {"_key", "_md5"};
        ArrayList<String> thumbPaths = null;
        Cursor cursor = null;
        try {
            cursor = queryImages(context, null, strArr, null, null, "_md5");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String string = cursor.getString(cursor.getColumnIndex("_key"));
                    String string2 = cursor.getString(cursor.getColumnIndex("_md5"));
                    if (!TextUtils.isEmpty(string2) && !TextUtils.isEmpty(string)) {
                        pathList.add(ImageFile.getThumbPath(context, string, string2));
                    }
                }
            }
            thumbPaths = pathList;
        } catch (Exception e) {
            LogUtil2.error("GalleryThumbCacheUtils", "getThumbPathList, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (thumbPaths == null || thumbPaths.size() == 0) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, maybe clear db, donot delete thumb.");
            return;
        }
        // Cleanup is skipped when all three hold: at least as many expected paths as files, a
        // cache under 100 MB (104857600 bytes), and fewer than 20 more expected paths than files.
        // With 500 paths, 490 files and 60 MB it is skipped; with 500 paths and 480 files the gap
        // is 20, so it runs. More files than paths always runs it.
        if (thumbPaths.size() >= thumbSizes.size() && cacheLength < 104857600L && thumbPaths.size() - thumbSizes.size() < 20) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, cacheLength=" + cacheLength + ", not need clear.");
            return;
        }
        // The merge below compares with `String.compareTo`, so it relies on both lists being
        // sorted in that same order.
        Collections.sort(thumbPaths, new StringComparator());
        Collections.sort(thumbFiles, new FileNameComparator());
        if (LogUtil2.debugMode) {
            for (File file3 : thumbFiles) {
                LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, file=" + file3.getAbsolutePath());
            }
        }
        int size = thumbPaths.size();
        int size2 = thumbFiles.size();
        int fileIndex = 0;
        int deleted = 0;
        // both lists are sorted: files that no db entry points to are deleted
        for (; i < size; i++) {
            String str = thumbPaths.get(i);
            for (; fileIndex < size2; fileIndex++) {
                File file3 = thumbFiles.get(fileIndex);
                String absolutePath = file3.getAbsolutePath();
                LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, key1=" + str);
                LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, key2=" + absolutePath);
                int compareTo = str.compareTo(absolutePath);
                if (compareTo == 0) {
                    fileIndex++;
                    break;
                }
                if (compareTo > 0) {
                    LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, delete thumb2=" + file3.getAbsolutePath());
                    if (!file3.delete()) {
                        LogUtil2.error("GalleryThumbCacheUtils", "clearIvalidThumb, thumb2 delete failed. path=" + file3.getAbsolutePath());
                    } else {
                        deleted++;
                    }
                    // After deleting the last file, `i` is stepped back so the outer increment
                    // returns to the same path; with no files left the inner loop no longer runs.
                    if (fileIndex == size2 - 1) {
                        i--;
                    }
                } else if (compareTo < 0) {
                    break;
                }
            }
        }
        // Files that sort after the last expected path match no row and are all deleted.
        for (; fileIndex < size2; fileIndex++) {
            LogUtil2.verbose("GalleryThumbCacheUtils", "clearIvalidThumb, delete thumb3=" + thumbFiles.get(fileIndex).getAbsolutePath());
            if (!thumbFiles.get(fileIndex).delete()) {
                LogUtil2.error("GalleryThumbCacheUtils", "clearIvalidThumb, thumb3 delete failed.");
            } else {
                deleted++;
            }
        }
        LogUtil2.warning("GalleryThumbCacheUtils", "clearIvalidThumb, count=" + deleted);
        // Reports the number actually deleted against the number of `.jpg` files found.
        TraceLogger.getInstance(context).submitClearThumb(deleted, size2, "clearIvalidThumb");
    }

    /**
     * Close errors, including `Throwable`, are logged and never thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable th) {
            LogUtil2.warningWithThrowable("GalleryThumbCacheUtils", "close fail", th);
        }
    }

    /**
     * Decodes a shrunken thumbnail, or returns null when the picture is too small to be worth
     * shrinking. Moderate aspect ratios get a sample size from the target and are then scaled
     * exactly to the target long side. Very long pictures get a fixed sample size from the slim
     * limits and no further scaling. A passed-in `Options` object is changed in place.
     */
    private static Bitmap decodeSampledBitmap(FileDescriptor fileDescriptor, BitmapFactory.Options options, int targetSize) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        String emptyResult = null;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // When the bounds decode fails, `BitmapFactory` reports -1 for both sides; the ratio is
        // then 1.0 and the long side -1 is at or below the target, so null comes back.
        int max = Math.max(outWidth, outHeight);
        int min = Math.min(outWidth, outHeight);
        float scale;
        if ((float) max / min < GallerySlimLimitHelper.getLimitValues().getAspectRatio()) {
            if (max <= GallerySlimLimitHelper.getLimitValues().getTargetSize()) {
                return null;
            }
            scale = (float) targetSize / Math.max(outWidth, outHeight);
            // Example: a 4000x3000 photo with target 1080 gives scale 0.27, `floor(3.70)` = 3 and
            // `highestOneBit` 2, so it decodes at 2000x1500. Ratios above 8 round down to a
            // multiple of 8, so a ratio of 20 gives 16.
            int ratio = (int) Math.floor(1.0F / scale);
            if (ratio > 1) {
                if (ratio <= 8) {
                    if (ratio <= 0) {
                        // Unreachable for ratio > 1; kept as a guard before `highestOneBit`.
                        throw new IllegalArgumentException();
                    }
                    sampleSize = Integer.highestOneBit(ratio);
                } else {
                    sampleSize = 8 * (ratio / 8);
                }
            }
            options.inSampleSize = sampleSize;
        } else {
            // long images keep a fixed sample size and are not scaled afterwards
            if (max <= GallerySlimLimitHelper.getLimitValues().getLongSideThreshold() || min <= GallerySlimLimitHelper.getLimitValues().getShortSideThreshold()) {
                return null;
            }
            if (max > GallerySlimLimitHelper.getLimitValues().getBigImageThreshold()) {
                options.inSampleSize = GallerySlimLimitHelper.getLimitValues().getRatioBig();
            } else {
                options.inSampleSize = GallerySlimLimitHelper.getLimitValues().getRatioMiddle();
            }
            // -1 marks the long-image path so the exact fit scaling below is skipped.
            scale = -1.0F;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            // a failed decode is treated like an undecodable file
        }
        if (bitmap == null) {
            return null;
        }
        if (scale != -1.0F) {
            // Scales only downward: for the 2000x1500 decode with target 1080, `fitScale` is 0.54
            // and the result is 1080x810; a bitmap already within the target is returned as
            // decoded.
            float fitScale = (float) targetSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (fitScale < 1.0) {
                int width = Math.round(bitmap.getWidth() * fitScale);
                int height = Math.round(bitmap.getHeight() * fitScale);
                if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
                    Bitmap.Config config = bitmap.getConfig();
                    Bitmap scaled = Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
                    Canvas canvas = new Canvas(scaled);
                    canvas.scale(fitScale, fitScale);
                    // `Paint(6)` sets `FILTER_BITMAP_FLAG` (2) and `DITHER_FLAG` (4), giving a
                    // smoothed downscale; the unscaled source is recycled right after.
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, new Paint(6));
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
        }
        LogUtil2.verbose("GalleryThumbCacheUtils", "decodeThumbnail, size=" + options.inSampleSize + ", result=" + (bitmap != null ? "[" + bitmap.getWidth() + "*" + bitmap.getHeight() + "]" : emptyResult));
        // A bitmap without a known `Config` is copied to `ARGB_8888` and the source recycled.
        if (bitmap != null && bitmap.getConfig() == null) {
            Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }

    /**
     * A null URI means the images table; returns the new row's URI, or null when the provider
     * throws.
     */
    public static Uri insertImages(Context context, Uri uri, ContentValues contentValues) {
        ContentResolver contentResolver = context.getContentResolver();
        if (uri == null) {
            uri = ImagesUris.imagesUri;
        }
        try {
            return contentResolver.insert(uri, contentValues);
        } catch (Exception e) {
            LogHelper.logError("insertImages, e = ", e, "GalleryProviderUtils");
            return null;
        }
    }

    /**
     * Normal downloads are tried first; original-file downloads are tried only when that gives no
     * batch or an empty one and slimming is off.
     */
    public static SyncFileBatch getDownloadFileList(Context context, long maxTotalSize, int maxCount) {
        SyncFileBatch downLoadFileList = getDownLoadFileList(context, maxTotalSize, maxCount, false);
        return (downLoadFileList == null || downLoadFileList.isItemsEmpty()) && !PrefUtils.isGallerySlimming(context) ? getDownLoadFileList(context, maxTotalSize, maxCount, true) : downLoadFileList;
    }

    /**
     * `z` picks the type-10 filter ids, otherwise type-20; `j` is cast to `int`, so values outside
     * the `int` range are truncated before the lookup.
     */
    static boolean isInList(Context context, long j, boolean z) {
        List<Integer> filterIds;
        if (z) {
            filterIds = GalleryFileUtil.getType10FilterIds(context, false);
        } else {
            filterIds = GalleryFileUtil.getType20FilterIds(context, false);
        }
        return filterIds != null && !filterIds.isEmpty() && filterIds.contains((int) j);
    }

    /**
     * Unlike most getters here, the caller's default is used when no row exists; a null context or
     * query error gives 0.
     */
    public static int getMetaStatus(Context context, int defaultStatus) {
        int queryGlobalStatus = queryGlobalStatus(context, "key_sync_metadata_code", defaultStatus);
        LogHelper.logIntValue("getMetaStatus ", queryGlobalStatus, "GalleryProviderUtils");
        return queryGlobalStatus;
    }

    /**
     * Stored under the previous-upload-time key; `resetGlobalStatus` writes it back to 0.
     */
    public static void setPrevUploadTime(Context context, long time) {
        updateGlobalStatus(context, "key_prev_upload_time", time);
    }

    /**
     * Builds one download batch (kind 1), flagged as original or normal. A row qualifies with a
     * positive size that passes `canStartSync`, `canSyncBySetting(context, false)` and
     * `needDownload`. Rows the encryption service reports as deleted or encrypted are set to
     * operation 6 instead, which removes them from both download queries. The cut rule is the same
     * as for uploads: shared size level, running total and count.
     */
    private static SyncFileBatch getDownLoadFileList(Context context, long maxTotalSize, int maxCount, boolean isOrigin) {
        List<RankSyncFile> arrayList = new ArrayList<>();
        SyncFileBatch syncFileBatch = new SyncFileBatch(1);
        syncFileBatch.setOrigin(isOrigin);
        Cursor cursor = null;
        try {
            if (!isOrigin) {
                cursor = getDownloadFilesCursor(context);
            } else if (!PrefUtils.isGallerySlimming(context)) {
                cursor = getDownloadOriginFilesCursor(context);
            } else {
                // Original downloads while slimming is on open no cursor, so the method returns
                // null.
                cursor = null;
            }
            LogUtil2.info("GalleryProviderSyncFileUtils", "getDownLoadFileList, isOrigin = " + isOrigin + ", count = " + (cursor == null ? null : Integer.valueOf(cursor.getCount())));
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            long totalSize = 0;
            int count = 0;
            while (cursor.moveToNext()) {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                String string2 = cursor.getString(cursor.getColumnIndex("_file_id"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int failedCount = cursor.getInt(cursor.getColumnIndex("_file_failed_count"));
                long failedTime = cursor.getLong(cursor.getColumnIndex("_file_failed_time"));
                String thumbMd5 = cursor.getString(cursor.getColumnIndex("_thumb_md5"));
                int operation = cursor.getInt(cursor.getColumnIndex("_operation"));
                ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                fromJson.mFileFailedCount = failedCount;
                fromJson.mFileFailedTime = failedTime;
                fromJson.mThumbMd5 = thumbMd5;
                fromJson.mOperation = operation;
                long size = fromJson.mSize;
                if (size > 0 && fromJson.canStartSync(id) && fromJson.canSyncBySetting(context, false) && fromJson.needDownload(context, isOrigin)) {
                    ImageInfo encryptionFile = ImageFile.getEncryptionFile(context, fromJson, EncryptionInstance.getService());
                    // A null `ImageInfo` means the file is downloaded normally; only a non-null
                    // result can move the row to operation 6.
                    if (encryptionFile != null && (encryptionFile.isDelete() || fromJson.isEncryptionFile(encryptionFile))) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_operation", Integer.valueOf(6));
                        updateById(context, contentValues, id);
                        LogUtil2.debug("GalleryProviderSyncFileUtils", "getDownLoadFileList, encryption file.");
                    } else {
                        String filePath = fromJson.mRecycle == 1 ? fromJson.mData : fromJson.mOriginalData;
                        String fileId = fromJson.mFileid;
                        // The JSON file id wins; the `_file_id` column is the fallback when JSON
                        // has none.
                        if (fileId == null) {
                            fileId = string2;
                        }
                        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileId)) {
                            LogUtil2.verbose("GalleryProviderSyncFileUtils", "getDownLoadFileList, filePath=" + filePath + ", fileId=" + fileId);
                        }
                        int sizeLevel = getSizeLevel(size);
                        // The last argument is true for original-file batches and for files that
                        // support only the original.
                        SyncFilesParams syncFilesParams = new SyncFilesParams("album", 1, filePath, null, size, fileId, id, sizeLevel, 0, null, 0, fromJson.mMediaType, fromJson.mMd5, fromJson.mOrientation, fromJson.mMimeType, isOrigin || fromJson.supportOnlyOriginal());
                        if (fromJson.supportOnlyOriginal()) {
                            LogUtil2.info("GalleryProviderSyncFileUtils", "getDownLoadFileList mIsOnlyOriginal = " + fromJson.mIsOnlyOriginal + ", file = " + fromJson);
                        }
                        RankSyncFile rankSyncFile = new RankSyncFile(syncFilesParams, fromJson.mDateTaken);
                        // The batch level is fixed by the first eligible row; later rows at
                        // another level close the batch.
                        if (syncFileBatch.sizeLevel == -1) {
                            syncFileBatch.sizeLevel = sizeLevel;
                        }
                        if (!isOrigin && fromJson.isImage() && fromJson.isInSlimingSize() && ImageFile.isExtensionAvailably(fromJson.mOriginalData)) {
                            // Non-original image downloads within the slimming size and with a
                            // usable extension count as 153600 bytes (150 KB), not their real
                            // size. For example, with `maxTotalSize` 1 MB (1048576 bytes) six such
                            // photos total 921600, and the seventh reaches 1075200, so it closes a
                            // batch of six. This holds when `maxCount` is larger.
                            totalSize += 153600L;
                        } else {
                            totalSize += size;
                        }
                        count++;
                        if (totalSize < maxTotalSize && count < maxCount && sizeLevel == syncFileBatch.sizeLevel) {
                            arrayList.add(rankSyncFile);
                        } else {
                            if (count > 1) {
                                syncFileBatch.setItems(arrayList);
                                return syncFileBatch;
                            }
                            arrayList.add(rankSyncFile);
                        }
                    }
                }
            }
            syncFileBatch.setItems(arrayList);
            return syncFileBatch;
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getDownLoadFileList, e=" + e);
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when the stored value is 1; a null context or query error gives false.
     */
    public static boolean isSpaceFullState(Context context, boolean defaultValue) {
        return queryGlobalStatus(context, "key_space_full_state", defaultValue ? 1 : 0) == 1;
    }

    /**
     * A null URI means the images table; a provider error is logged and gives 0, the same as
     * deleting nothing.
     */
    static int deleteImages(Context context, Uri uri, String selection, String[] selectionArgs) {
        ContentResolver contentResolver = context.getContentResolver();
        if (uri == null) {
            uri = ImagesUris.imagesUri;
        }
        try {
            return contentResolver.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            LogHelper.logError("deleteImages, e = ", e, "GalleryProviderUtils");
            return 0;
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 and returns the file object. When compression
     * reports failure the file is deleted but the object is still returned, so callers must check
     * `exists()`. An `IOException` while creating the file gives null; a path that is still not a
     * regular file throws `RuntimeException`.
     */
    private static File saveBitmapToFile(Bitmap bitmap, File file) {
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    LogUtil2.error("GalleryThumbCacheUtils", "saveMedia, create new file failed!");
                }
            } catch (IOException e) {
                LogUtil2.debugWithThrowable("GalleryThumbCacheUtils", "saveMedia, fail to create new file: " + file.getAbsolutePath(), e);
                return null;
            }
        }
        if (!file.exists() || !file.isFile()) {
            throw new RuntimeException("cannot create file: " + file.getAbsolutePath());
        }
        boolean compressed = false;
        // Read and write permission is granted to all users (`ownerOnly` false); a refusal is only
        // logged.
        if (!file.setReadable(true, false)) {
            LogUtil2.warning("GalleryThumbCacheUtils", "copyLocalFileAsThumb, setReadable failed.");
        }
        if (!file.setWritable(true, false)) {
            LogUtil2.warning("GalleryThumbCacheUtils", "copyLocalFileAsThumb, setWritable failed.");
        }
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                LogUtil2.verbose("GalleryThumbCacheUtils", "saveBitmapToOutputStream.");
                try {
                    compressed = bitmap.compress(format, 90, fileOutputStream);
                } finally {
                    closeQuietly(fileOutputStream);
                }
            }
        } catch (IOException e) {
            LogUtil2.debugWithThrowable("GalleryThumbCacheUtils", "saveMedia, fail to save image: " + file.getAbsolutePath(), e);
            if (!file.delete()) {
                LogUtil2.error("GalleryThumbCacheUtils", "saveMedia, delete failed.");
            }
            // On a write error the partly written file is deleted and the object is returned as if
            // saved, so `exists()` is the only sign of failure.
            return file;
        } catch (RuntimeException | Error e) {
            if (!compressed && !file.delete()) {
                LogUtil2.error("GalleryThumbCacheUtils", "saveMedia, delete failed.");
            }
            throw e;
        }
        if (!compressed && !file.delete()) {
            LogUtil2.error("GalleryThumbCacheUtils", "saveMedia, delete failed.");
        }
        return file;
    }

    /**
     * A null URI means the images table; provider errors give 0, which callers cannot tell apart
     * from "no row matched".
     */
    public static int updateImages(Context context, Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        ContentResolver contentResolver = context.getContentResolver();
        if (uri == null) {
            uri = ImagesUris.imagesUri;
        }
        try {
            return contentResolver.update(uri, contentValues, selection, selectionArgs);
        } catch (Exception e) {
            LogHelper.logError("updateImages, e = ", e, "GalleryProviderUtils");
            return 0;
        }
    }

    /**
     * Updates rows whose column `str` is in the list, with one bound argument per value; the list
     * is not split into pages, so its size decides how many arguments reach the provider.
     */
    public static int updateImagesColumn(Context context, Uri uri, ContentValues contentValues, String str, List<String> list) {
        StringBuilder buildInClause = MediaDataSyncUtils.buildInClause(list.size(), str);
        String[] strArr = new String[list.size()];
        list.toArray(strArr);
        ContentResolver contentResolver = context.getContentResolver();
        if (uri == null) {
            uri = ImagesUris.imagesUri;
        }
        try {
            return contentResolver.update(uri, contentValues, buildInClause.toString(), strArr);
        } catch (Exception e) {
            LogHelper.logError("updateImagesColumn, e = ", e, "GalleryProviderUtils");
            return 0;
        }
    }

    /**
     * Tries to fill a download by copying an identical local file instead of fetching it. It looks
     * for another downloaded row (status 2) with the same md5 but a different original path whose
     * original or `_data` file exists at the recorded size. The original file is preferred; with
     * `z` set, the source length must also equal the image's `mSize`. The copy goes to the
     * original path, or to `_data` for a recycled image, with up to three tries; it returns true
     * on a matching length. A copy that yields nothing throws, and an `IOException` is logged and
     * gives false.
     */
    public static boolean checkRepeatedMd5FileDownload(Context context, ImageFile imageFile, boolean z) throws Exception {
        if (imageFile != null && !TextUtils.isEmpty(imageFile.mMd5)) {
            Cursor queryImages = queryImages(context, ImagesUris.imagesUri, new String[]{"_id", "_md5", "_file_id", "_size", "_upload_data", "_recycle_status", "_original_data", "_data"}, "_global_id IS NOT NULL  AND _file_download_status=2 AND _md5=? AND _original_data!=?", new String[]{imageFile.mMd5, imageFile.mOriginalData}, null);
            File originalFile = null;
            File sourceFile = null;
            if (queryImages != null) {
                try {
                    if (queryImages.getCount() > 0) {
                        while (queryImages.moveToNext()) {
                            long j = queryImages.getLong(queryImages.getColumnIndex("_size"));
                            String string = queryImages.getString(queryImages.getColumnIndex("_original_data"));
                            String string2 = queryImages.getString(queryImages.getColumnIndex("_data"));
                            originalFile = new File(string);
                            if (!TextUtils.isEmpty(string2)) {
                                sourceFile = new File(string2);
                            }
                            // `&&` binds tighter than `||`, so a row matches when its original
                            // file has the recorded size or its `_data` file does.
                            if (originalFile.exists() && originalFile.length() == j || sourceFile != null && sourceFile.exists() && sourceFile.length() == j) {
                                LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, find file=" + string + ", dataPath=" + string2);
                                // When the match came through `_data`, `originalFile` is cleared
                                // so the `_data` copy is used below.
                                if (originalFile.length() != j) {
                                    originalFile = null;
                                }
                                break;
                            }
                            // Both candidates are reset before the next row, so a half match from
                            // one row is never mixed with another row.
                            originalFile = null;
                            sourceFile = null;
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.error("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, e1=" + e);
                } finally {
                    queryImages.close();
                }
            }
            try {
                if (originalFile != null && originalFile.exists()) {
                    sourceFile = originalFile;
                } else if (sourceFile == null || !sourceFile.exists()) {
                    return false;
                }
                if (z && sourceFile.length() != imageFile.mSize) {
                    return false;
                }
                File destFile = !imageFile.isRecycle() ? new File(imageFile.mOriginalData) : new File(imageFile.mData);
                // Source and destination compared case-insensitively; copying a file onto itself
                // gives false.
                if (destFile.getAbsolutePath().equalsIgnoreCase(sourceFile.getAbsolutePath())) {
                    return false;
                }
                // An existing destination must be deleted first; if that fails, nothing is copied
                // and the method ends with false.
                if (!destFile.exists() || destFile.delete()) {
                    int i = 0;
                    while (i < 3) {
                        destFile = RecycleDirManager.copyFile(sourceFile, destFile, false);
                        if (destFile == null || !destFile.exists()) {
                            LogUtil2.error("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, copy file failed!!");
                            throw new Exception("copy file failed!");
                        }
                        LogUtil2.verbose("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, update sucessful. destFile=" + destFile.getAbsolutePath());
                        if (sourceFile.length() == destFile.length()) {
                            if (imageFile.isRecycle()) {
                                // A recycled target also gets a recycle-table row built from the
                                // image, plus a trace entry, once the copy matches.
                                RecycleDataSyncUtil.insertRecycle(context, imageFile.makeGalleryRecycleValues(false));
                                TraceLogger.getInstance(context).submitTraceRequest(imageFile.mOriginalData, "RecycleInsert", "RepeatDownload", true);
                            }
                            return true;
                        }
                        // A length mismatch deletes the copy and tries again; after three
                        // mismatches the loop ends and the method returns false.
                        LogUtil2.error("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, file size invalid, copy file failed! failed count=" + i);
                        if (!destFile.delete()) {
                            LogUtil2.error("GalleryProviderSyncFileUtils", "checkRepeatedMd5FileDownload, file delete failed=" + destFile.getAbsolutePath());
                        }
                        if (i >= 3) {
                            throw new Exception("copy file failed, file size invalid!");
                        }
                        i++;
                    }
                }
            } catch (IOException e2) {
                LogHelper.logError("checkRepeatedMd5FileDownload, e2=", e2, "GalleryProviderSyncFileUtils");
            }
        }
        return false;
    }

    /**
     * Updates only: a key with no row is not created, so 0 comes back and the setting is silently
     * lost. `_type` is rewritten with the same key it is matched by. A null context gives 0
     * without calling the provider.
     */
    private static int updateGlobalStatus(Context context, String key, long status) {
        if (context == null) {
            return 0;
        }
        LogUtil2.debug("GalleryProviderUtils", "updateGlobalStatus, (key, status)=(" + key + ", " + status + ")");
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_type", key);
        contentValues.put("_status", Long.valueOf(status));
        try {
            return contentResolver.update(GlobalStatusUris.globalStatusUri, contentValues, "_type=?", new String[]{key});
        } catch (Exception e) {
            LogHelper.logError("updateGlobalStatus, e = ", e, "GalleryProviderUtils");
            return 0;
        }
    }

    /**
     * Builds download params for the first row with this original path, but only if it
     * `needDownload(context, true)`. With `z` false, the row must also be at download status 0 or
     * not yet marked as an original file. SQL precedence makes that selection `(path AND status=0)
     * OR (path AND _is_original_file=0)`, which is why the path is bound twice. The params use the
     * given path, not the row's, and null means no row, no download needed or an error.
     */
    public static SyncFilesParams getDownLoadFile(Context context, String str, boolean z) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        List<String> arrayList = new ArrayList<>();
        String[] strArr = {"_upload_data", "_file_id", "_id", "_media_type"};
        arrayList.add(str);
        String selection = "_original_data = ?";
        if (!z) {
            String str2 = LogHelper.concatTwo("_original_data = ?", " AND _file_download_status=0") + " OR (_original_data= ? ";
            arrayList.add(str);
            selection = LogHelper.concatTwo(str2, " AND _is_original_file=0)");
        }
        String[] strArr2 = new String[arrayList.size()];
        arrayList.toArray(strArr2);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, selection, strArr2, null);
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndex("_upload_data"));
                String string2 = cursor.getString(cursor.getColumnIndex("_file_id"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int mediaType = cursor.getInt(cursor.getColumnIndex("_media_type"));
                ImageFile fromJson = GsonUtils.fromJson(string, ImageFile.class);
                if (fromJson.needDownload(context, true)) {
                    long size = fromJson.mSize;
                    String fileId = fromJson.mFileid != null ? fromJson.mFileid : string2;
                    int sizeLevel = getSizeLevel(size);
                    return new SyncFilesParams("album", 1, str, null, size, fileId, id, sizeLevel, 0, null, 0, mediaType, fromJson.mMd5, fromJson.mOrientation, fromJson.mMimeType);
                }
                LogUtil2.warning("GalleryProviderSyncFileUtils", "getDownLoadFile, not need download origin.");
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "getDownLoadFile, e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the stored `_status` as `int` when a row exists, and the default when none does. A
     * null context or a query error gives 0 rather than the default, so a default of 1 can still
     * come back as 0.
     */
    private static int queryGlobalStatus(Context context, String key, int defaultStatus) {
        if (context == null) {
            return 0;
        }
        String[] selectionArgs = {key};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(GlobalStatusUris.globalStatusUri, null, "_type=?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // defaultStatus is kept when no row exists.
                defaultStatus = cursor.getInt(cursor.getColumnIndex("_status"));
                LogUtil2.info("GalleryProviderUtils", "getGlobalStatus, (key, status)=(" + key + ", " + defaultStatus + ")");
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderUtils", "getGlobalStatus, e=" + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultStatus;
    }

    /**
     * Sets the row's download status to `i`. Status 1 also sets the failed count to 3, stamps the
     * failure time and resets the percentage. Any other status clears failed count and time, and
     * status 2 additionally records the usage time and sets `_is_original_file`=1. The caller's
     * `ContentValues`, when given, is changed in place.
     */
    public static void updateDownloadFileState(Context context, SyncFilesParams syncFilesParams, int i, ContentValues contentValues) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        String str = "_id=" + syncFilesParams.getItemId();
        try {
            if (contentValues == null) {
                contentValues = new ContentValues();
            }
            contentValues.put("_file_download_status", Integer.valueOf(i));
            if (i == 1) {
                contentValues.put("_file_failed_count", Integer.valueOf(3));
                contentValues.put("_file_failed_time", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("_sync_percent", Integer.valueOf(0));
            } else {
                contentValues.putNull("_file_failed_count");
                contentValues.putNull("_file_failed_time");
            }
            if (i == 2) {
                contentValues.put("_latest_file_usage_time", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("_is_original_file", Integer.valueOf(1));
            }
            LogUtil2.verbose("GalleryProviderSyncFileUtils", "updateDownloadFileState, count=" + contentResolver.update(uri, contentValues, str, null));
        } catch (Exception e) {
            LogHelper.logError("updateDownloadFileState, e = ", e, "GalleryProviderSyncFileUtils");
        }
    }

    /**
     * True only when the stored value is 1; a null context or query error gives false.
     */
    public static boolean isShareAlbum(Context context, boolean defaultValue) {
        return queryGlobalStatus(context, "key_gallery_share_album", defaultValue ? 1 : 0) == 1;
    }

    /**
     * Stored under the filter-config-version key; `resetGlobalStatus` writes it back to 0.
     */
    public static void setFilterConfigVersion(Context context, long version) {
        updateGlobalStatus(context, "key_filter_config_version", version);
    }

    /**
     * Reads several keys in one query. Three keys give `_type IN (?,?,?)` with the keys as
     * arguments. Null or empty keys give an empty selection, which returns every status row. Keys
     * without a row are simply absent from the map, and a null context gives an empty map.
     */
    public static HashMap<String, Long> getGlobalStatusMap(Context context, String[] keys) {
        HashMap<String, Long> hashMap = new HashMap<>();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            StringBuilder sb = new StringBuilder();
            String[] selectionArgs = null;
            if (keys != null && keys.length > 0) {
                sb.append("_type IN (");
                for (String str : keys) {
                    sb.append("?");
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");
                selectionArgs = keys;
            }
            LogUtil2.debug("GalleryProviderUtils", "getGlobalStatus, where=" + sb.toString());
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(GlobalStatusUris.globalStatusUri, null, sb.toString(), selectionArgs, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String string = cursor.getString(cursor.getColumnIndex("_type"));
                        long j = cursor.getLong(cursor.getColumnIndex("_status"));
                        hashMap.put(string, Long.valueOf(j));
                        LogUtil2.verbose("GalleryProviderUtils", "getGlobalStatus, (type, status)=(" + string + ", " + j + ")");
                    }
                }
            } catch (Exception e) {
                LogUtil2.error("GalleryProviderUtils", "getGlobalStatus, e=" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return hashMap;
    }

    /**
     * Sets `_operation` to 0 for rows whose original path is in `list` but not in `list2`, in
     * pages of 500 bound arguments. A null or empty `list` only logs. Any `Throwable` is logged
     * and stops the remaining pages.
     */
    public static void updateRecycleFileData(Context context, List<String> list, List<String> list2) {
        if (list != null && !list.isEmpty()) {
            try {
                List<String> arrayList = new ArrayList<>();
                for (String str : list) {
                    // `list2.contains` is a linear scan for each path, so the cost grows with the
                    // product of both list sizes.
                    if (list2 != null && list2.contains(str)) {
                        continue;
                    }
                    arrayList.add(str);
                }
                List<String> page = com.android.ex.chips.util.CloudUtils.paginate(arrayList, 0, 500);
                int total = 0;
                int pageIndex = 0;
                for (; page != null && !page.isEmpty(); page = com.android.ex.chips.util.CloudUtils.paginate(arrayList, pageIndex, 500)) {
                    total += page.size();
                    StringBuilder buildInClause = MediaDataSyncUtils.buildInClause(page.size(), "_original_data");
                    String[] strArr = new String[page.size()];
                    page.toArray(strArr);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_operation", Integer.valueOf(0));
                    LogUtil2.verbose("GalleryProviderUtils", "updateRecycleFileData, updateCount=" + updateImages(context, null, contentValues, buildInClause.toString(), strArr));
                    pageIndex++;
                }
                LogUtil2.debug("GalleryProviderUtils", "updateRecycleFileData, refactor_db_batch count=" + total + ", sucessful=" + (total == arrayList.size()));
            } catch (Throwable th) {
                LogHelper.logError("updateRecycleFileData, t1=", th, "GalleryProviderUtils");
            }
            return;
        }
        LogUtil2.verbose("GalleryProviderUtils", "updateRecycleFileData, originDataList is empty.");
    }

    /**
     * Combines the sync engine's album files and its download-first files, splits them into
     * uploads (type 0) and downloads (type 1), and passes each list to its reset so those rows are
     * left alone. When the album list is empty, only the download-first files are used. A report
     * event is sent only when a reset changed rows, with "1" when the upload side did. Errors are
     * logged and swallowed.
     */
    public static void clearErrorStatus(Context context, boolean clearUpload, boolean clearDownload) {
        try {
            SyncFilesDBHelper syncFilesDBHelper = new SyncFilesDBHelper(context);
            List<SyncFilesParams> syncFiles = syncFilesDBHelper.getSyncFiles("album");
            List<SyncFilesParams> firstSyncFiles = syncFilesDBHelper.getDownloadFirstFiles("album");
            LogUtil2.verbose("GalleryProviderSyncFileUtils", "clearErrorStatus, Sync Files=" + syncFiles.size());
            LogUtil2.verbose("GalleryProviderSyncFileUtils", "clearErrorStatus, Sync First Files=" + (firstSyncFiles == null ? null : Integer.valueOf(firstSyncFiles.size())));
            // The download-first files are appended to the album list, and the merged list is then
            // used through `firstSyncFiles`.
            if (!syncFiles.isEmpty()) {
                if (firstSyncFiles != null && !firstSyncFiles.isEmpty()) {
                    syncFiles.addAll(firstSyncFiles);
                }
                firstSyncFiles = syncFiles;
            }
            List<SyncFilesParams> uploadList = null;
            List<SyncFilesParams> downloadList;
            if (firstSyncFiles != null && !firstSyncFiles.isEmpty()) {
                uploadList = new ArrayList<>();
                downloadList = new ArrayList<>();
                for (SyncFilesParams syncFilesParams : firstSyncFiles) {
                    if (syncFilesParams.getSyncType() == 0) {
                        uploadList.add(syncFilesParams);
                    } else if (syncFilesParams.getSyncType() == 1) {
                        downloadList.add(syncFilesParams);
                    }
                }
            } else {
                downloadList = null;
            }
            // clearUpload enables the upload reset and clearDownload the download reset.
            boolean clearErrorUploadStatus = clearUpload ? clearErrorUploadStatus(context, uploadList) : false;
            boolean clearErrorDownloadStatus = clearDownload ? clearErrorDownloadStatus(context, downloadList) : false;
            if (clearErrorUploadStatus || clearErrorDownloadStatus) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("user_action_clear_error_status", clearErrorUploadStatus ? "1" : "0");
                com.android.ex.chips.util.CloudUtils.reportGalleryEvent(AppComponentImpl.getInstance().getContext(), "2020002", 20008120, hashMap);
            }
        } catch (Exception e) {
            LogHelper.logError("clearErrorStatus, e=", e, "GalleryProviderSyncFileUtils");
        }
    }

    /**
     * Among the given ids, finds rows still waiting to upload (status 0, no global id, operation
     * not 0). Rows whose JSON `_data` path is empty or missing on disk are deleted. The ids are
     * written into the SQL inside double quotes rather than bound as arguments. Deletion runs in
     * `finally`, so ids collected before an exception are still removed.
     */
    public static void deleteDirtyUploadDataById(Context context, List<Integer> list) {
        List<Integer> deleteIds = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = ImagesUris.imagesUri;
        StringBuilder sb = new StringBuilder();
        String[] strArr = {"_upload_data", "_id"};
        sb.append("_file_upload_status");
        sb.append(" IS ");
        sb.append(0);
        sb.append(" AND ");
        LogHelper.appendParts(sb, "_global_id", " IS  NULL", " AND ", "_operation");
        sb.append(" IS NOT ");
        sb.append(0);
        sb.append(" AND ");
        sb.append("_id IN (");
        for (Integer integer : list) {
            int intValue = integer;
            sb.append("\"");
            sb.append(intValue);
            sb.append("\"");
            sb.append(",");
        }
        // Removes the comma after the last id, so the list reads `"1","2"` rather than ending in a
        // comma.
        if (sb.lastIndexOf(",") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, strArr, sb.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    ImageFile fromJson = GsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("_upload_data")), ImageFile.class);
                    if (TextUtils.isEmpty(fromJson.mData) || !new File(fromJson.mData).exists()) {
                        deleteIds.add(Integer.valueOf(id));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryProviderSyncFileUtils", "deleteDirtyUploadDataById, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (deleteIds.size() > 0) {
                LogUtil2.debug("GalleryProviderSyncFileUtils", "deleteDirtyUploadDataById, need delete items count=" + deleteIds.size());
                deleteGalleryDBById(context, deleteIds);
            }
        }
    }

    // priority of a file by its size in MB: smaller files get a higher value
    private static int getSizeLevel(long size) {
        // Bands by size in MiB (1048576 bytes): above 0 and below 20 gives 70, 20 to below 50
        // gives 50, 50 to below 100 gives 40, 100 to below 500 gives 30, and 500 or more gives 20.
        // A size of 0 or less gives 0. For example, 12 MB is 70 and 120 MB is 30.
        float sizeMb = size / 1048576.0f;
        if ((sizeMb <= 0.0f || sizeMb >= 5.0f) && (sizeMb < 5.0f || sizeMb >= 20.0f)) {
            if (sizeMb < 20.0f || sizeMb >= 50.0f) {
                if (sizeMb < 50.0f || sizeMb >= 100.0f) {
                    if (sizeMb < 100.0f || sizeMb >= 500.0f) {
                        return sizeMb >= 500.0f ? 20 : 0;
                    }
                    return 30;
                }
                return 40;
            }
            return 50;
        }
        return 70;
    }

    /**
     * Restore result from `getRestoreFileList`: both lists are filled together, so index n of the
     * paths belongs to index n of the files.
     */
    public static class RestoreFileList {
        public List<String> restorePaths = new ArrayList<>();
        public List<ImageFile> restoreFiles = new ArrayList<>();
    }

    /**
     * Each list holds raw `_upload_data` JSON strings, with no duplicates, sorted by operation and
     * download status in the two builders above.
     */
    public static class DownloadSyncInfo {
        public List<String> extraList;
        List<String> addList;
        List<String> cancelList;
        List<String> deleteList;

        @Override
        public String toString() {
            // Prints add, cancel and delete lists in that order; `extraList` is not included.
            StringBuilder a2 = LogHelper.newBuilder("download sync file info=[");
            a2.append(this.addList);
            a2.append(", ");
            a2.append(this.cancelList);
            a2.append(" ,");
            a2.append(this.deleteList);
            a2.append("]");
            return a2.toString();
        }
    }

    /**
     * A sync entry paired with the taken date of its image, which both batch builders pass as
     * `rankValue`.
     */
    private static class RankSyncFile {
        SyncFilesParams params;
        long rankValue;

        RankSyncFile(SyncFilesParams syncFilesParams, long rankValue) {
            this.params = syncFilesParams;
            this.rankValue = rankValue;
        }

        @Override
        public String toString() {
            return LogHelper.newBuilder("RankSyncFile=[").append(this.rankValue).append(" ,").append(this.params.toString()).append("]").toString();
        }
    }

    /**
     * One batch for the sync engine. `kind` is 0 for uploads, 1 for downloads and 2 for removals,
     * as set by the builders here. `sizeLevel` stays -1 until the first item sets it.
     */
    public static class SyncFileBatch {
        public int kind = -1;
        public int sizeLevel = -1;
        private boolean origin = false;
        private List<RankSyncFile> items;

        /**
         * Items start null; `isItemsEmpty` handles that, while `getSyncFiles` reads the items
         * directly and so needs `setItems` to have run.
         */
        SyncFileBatch(int kind) {
            this.kind = kind;
            this.sizeLevel = -1;
            this.items = null;
        }

        void setItems(List<RankSyncFile> list) {
            this.items = list;
        }

        /**
         * Null and empty item lists count the same, which is what `getDownloadFileList` relies on
         * before trying originals.
         */
        public boolean isItemsEmpty() {
            List<RankSyncFile> list = this.items;
            return list == null || list.isEmpty();
        }

        public boolean isOrigin() {
            return this.origin;
        }

        @Override
        public String toString() {
            // Prints kind, size level, item count (0 when unset) and the items.
            StringBuilder a2 = LogHelper.newBuilder("sync file info=[");
            a2.append(this.kind);
            a2.append(", ");
            a2.append(this.sizeLevel);
            a2.append(", ");
            List<RankSyncFile> list = this.items;
            a2.append(list == null ? 0 : list.size());
            a2.append(", ");
            a2.append(this.items);
            a2.append("]");
            return a2.toString();
        }

        /**
         * Returns the params in batch order as a new list; changing it does not change the batch.
         */
        public List<SyncFilesParams> getSyncFiles() {
            ArrayList<SyncFilesParams> arrayList = new ArrayList<>();
            for (RankSyncFile rankSyncFile : this.items) {
                arrayList.add(rankSyncFile.params);
            }
            return arrayList;
        }

        /**
         * Set by `getDownLoadFileList` so consumers can tell original-file batches from normal
         * downloads.
         */
        public void setOrigin(boolean origin) {
            this.origin = origin;
        }
    }
}
