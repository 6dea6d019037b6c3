/*
 * Reconciles a gallery database, reached through GalleryProviderUtils and ImagesUris.imagesUri,
 * with MediaProvider rows, recycle-bin rows and records downloaded from the cloud. syncData
 * chooses between a full scan and an incremental scan. The full scan reads recycle rows and then
 * media rows in path order, and walks each page against the gallery rows in the same path window.
 * The diff methods sort items into update, delete and insert lists, which processUpdateData,
 * processDeleteData and processInsertData then write. syncDataDownload applies cloud records in a
 * fixed order of steps. Both entry points are synchronized on the single shared instance, so the
 * two kinds of sync never run at the same time.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.GalleryFileUtil;
import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.agent.gallery.exif.ExifUtils;
import com.coloros.cloud.file.SyncFilesParams;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.encryption.EncryptionInstance;
import com.coloros.encryption.EncryptionUtils;
import com.coloros.encryption.EncyptionInterface;
import com.coloros.encryption.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryDataSync {
    private static final String TAG = "GalleryDataSync";
    /**
     * Pause in milliseconds that syncDataFull sleeps after each non-empty page of media rows.
     */
    private static final long SYNC_INTERNAL_TIME = 500;
    /**
     * Thirty days in milliseconds: 30 * 24 * 3600 * 1000 = 2,592,000,000. This exceeds the int
     * maximum of 2,147,483,647, so the L suffix on the first factor makes the whole product long
     * arithmetic.
     */
    private static final long CLEAR_ENCRYPTION_TIME = 30L * 24 * 3600 * 1000;
    /**
     * Batch threshold for cancel requests. The checks use '>', so a batch is sent once it holds
     * 101 entries.
     */
    private static final int PROCESS_CANCEL_COUNT = 100;
    /**
     * Paging fragments compared on lowercased paths. This one is the exclusive lower bound, and
     * the next one is the inclusive upper bound, so each row falls into exactly one window.
     */
    private static final String COMPARE_FORMAT_DATA = "LOWER(_original_data) > LOWER(?)";
    private static final String COMPARE_FORMAT_DATA_LESS = "LOWER(_original_data) <= LOWER(?)";
    /**
     * Largest number of keys placed in one IN clause or one page. For example, 1234 items become
     * pages of 500, 500 and 234.
     */
    private static final int PER_QUERY_COUNT_LIMIT = 500;

    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance to another thread.
     */
    private static volatile GalleryDataSync sInstance;

    public static GalleryDataSync getInstance() {
        if (sInstance == null) {
            synchronized (GalleryDataSync.class) {
                if (sInstance == null) {
                    sInstance = new GalleryDataSync();
                }
            }
        }
        return sInstance;
    }

    /**
     * 将云端下载的数据同步到云图库
     */
    public synchronized void syncDataDownload(Context context, List<ImageFile> mediaData, List<ImageFile> galleryData, List<ImageFile> recycleData) {
        // The order of the steps matters. Pending downloads are cancelled first, which resets the
        // incoming items' download status. Path and MD5 conflicts are then resolved so later
        // writes don't land on a path held by different content. Recycle records are updated
        // before gallery records, and new records are handled last.
        long startTime = System.currentTimeMillis();
        LogUtil2.d(TAG, "syncDataDownload");
        TraceLogger.getInstance(context).submitAssetInfo("syncDataDownloadStart");

        //处理取消下载的item信息
        processCancelDownloading(context, mediaData, galleryData, recycleData);
        // Renames local files that share a path with an incoming record but differ from it, so the
        // downloaded record does not take over a different local file.
        updateExistFilePathData(context, mediaData, galleryData);
        // Moves local rows whose global id matches an incoming record but whose path differs, so
        // one cloud item does not stay at two paths.
        updateExistSameMD5Data(context, mediaData, galleryData);
        // Resets copied file-id rows that have no global id and whose file id appears among the
        // incoming recycle records.
        clearInvalidFileIdCopyItem(context, recycleData);
        // With the flag set to true, recycle records are written with operation 21 only, and the
        // local-file checks are skipped.
        processDownloadUpdate(context, recycleData, true);
        // Gallery records get upload status 2 and operation 22 or 20, depending on whether the
        // stored row already has a global id.
        processDownloadUpdate(context, galleryData, false);
        // Items from the media list either update existing rows with the same key or are
        // batch-inserted.
        processDownloadAdd(context, mediaData);
        TraceLogger.getInstance(context).submitAssetInfo("syncDataDownloadEnd");
        LogUtil2.i(TAG, "syncDataDownload, end. cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Finds which incoming keys already have gallery rows, using IN queries of at most 500 keys
     * each. Matching items go through processDownloadUpdate, and the others go through
     * insertDownloadAddItems. A null or empty list only logs a warning.
     */
    private void processDownloadAdd(Context context, List<ImageFile> data) {
        if (data != null && !data.isEmpty()) {
            LogUtil2.i(TAG, "processDownloadAdd, addData=" + data.size());
            List<String> existData = new ArrayList<>();
            // Example: with 1234 items, queryTimes is 2 and remainNumber is 234. The loop queries
            // subList(0,500) and subList(500,1000), and the remainder block queries
            // subList(1000,1234).
            if (data.size() > PER_QUERY_COUNT_LIMIT) {
                int queryTimes = data.size() / PER_QUERY_COUNT_LIMIT;
                int remainNumber = data.size() % PER_QUERY_COUNT_LIMIT;
                List<ImageFile> subData;
                LogUtil2.v(TAG, "processDownloadAdd, queryTimes=" + queryTimes + ", remainNumber=" + remainNumber);
                List<String> exists;
                for (int i = 1; i <= queryTimes; i++) {
                    StringBuilder selection = new StringBuilder();
                    String[] selectionArgs = new String[PER_QUERY_COUNT_LIMIT];
                    int index = 0;
                    subData = data.subList((i - 1) * PER_QUERY_COUNT_LIMIT, i * PER_QUERY_COUNT_LIMIT);
                    for (ImageFile file : subData) {
                        selection.append("?,");
                        selectionArgs[index] = file.makeKey();
                        index++;
                    }
                    // Drops the trailing comma, turning "?,?,?," into "?,?,?", which matches the
                    // length of selectionArgs.
                    selection.delete(selection.length() - 1, selection.length());
                    // queryExistKeys returns null when nothing matched, so the null check is
                    // needed before addAll.
                    exists = queryExistKeys(context, selection, selectionArgs);
                    if (exists != null && !exists.isEmpty()) {
                        existData.addAll(exists);
                    }
                }
                if (remainNumber > 0) {
                    StringBuilder selection = new StringBuilder();
                    String[] selectionArgs = new String[remainNumber];
                    int index = 0;
                    subData = data.subList(queryTimes * PER_QUERY_COUNT_LIMIT, data.size());
                    for (ImageFile file : subData) {
                        selection.append("?,");
                        selectionArgs[index] = file.makeKey();
                        index++;
                    }
                    selection.delete(selection.length() - 1, selection.length());
                    exists = queryExistKeys(context, selection, selectionArgs);
                    if (exists != null && !exists.isEmpty()) {
                        existData.addAll(exists);
                    }
                }
            } else {
                StringBuilder selection = new StringBuilder();
                String[] selectionArgs = new String[data.size()];
                int index = 0;
                for (ImageFile file : data) {
                    selection.append("?,");
                    selectionArgs[index] = file.makeKey();
                    index++;
                }
                selection.delete(selection.length() - 1, selection.length());
                List<String> exists = queryExistKeys(context, selection, selectionArgs);
                if (exists != null && !exists.isEmpty()) {
                    existData.addAll(exists);
                }
            }
            // Each matched key is removed after its first use. If data holds the same key twice,
            // the first item goes to needUpdate and the second goes to needInsert.
            if (existData.size() > 0) {
                List<ImageFile> needInsert = new ArrayList<>();
                List<ImageFile> needUpdate = new ArrayList<>();
                for (ImageFile file : data) {
                    if (existData.contains(file.mKey)) {
                        existData.remove(file.mKey);
                        needUpdate.add(file);
                    } else {
                        needInsert.add(file);
                    }
                }
                LogUtil2.v(TAG, "processDownloadAdd, update size=" + needUpdate.size() + ", insert size=" + needInsert.size());
                processDownloadUpdate(context, needUpdate, false);
                insertDownloadAddItems(context, needInsert);
            } else {
                // No key exists yet, so every item is inserted without splitting the list.
                LogUtil2.i(TAG, "processDownloadAdd, insert all item.");
                insertDownloadAddItems(context, data);
            }
        } else {
            LogUtil2.w(TAG, "processDownloadAdd, data is empty.");
        }
    }

    /**
     * Each item gets upload status 2 and operation 20. Its download status and original flag
     * depend on which local file findLocalFile finds. An exception from one item is logged and the
     * loop moves on to the next item.
     */
    private void insertDownloadAddItems(Context context, List<ImageFile> insertData) {
        BatchInserter inserter = new BatchInserter(context.getContentResolver(), ImagesUris.imagesUri);
        try {
            for (ImageFile file : insertData) {
                try {
                    file.mFileUploadStatus = 2;
                    // When findLocalFile(true) returns a path, the item is marked downloaded and
                    // original. Otherwise a path from findLocalFile(false) marks it downloaded but
                    // not original. With neither, its download status becomes 0.
                    if (!TextUtils.isEmpty(file.findLocalFile(true))) {
                        file.mFileDownloadStatus = 2;
                        file.setIsOriginalFile(true);
                    } else if (!TextUtils.isEmpty(file.findLocalFile(false))) {
                        file.mFileDownloadStatus = 2;
                        file.setIsOriginalFile(false);
                    } else {
                        file.mFileDownloadStatus = 0;
                        file.setIsOriginalFile(false);
                    }
                    file.mOperation = 20;
                    // A newly inserted item starts with its last-usage time equal to its date
                    // taken.
                    file.mLatestFileUsageTime = file.mDateTaken;
                    inserter.add(file.makeDownloadInsertValues());
                } catch (Throwable t) {
                    LogUtil2.e(TAG, "doProcessDownloadAdd, t=" + t);
                }
            }
        } finally {
            try {
                // The flush runs in finally, so rows already added reach the provider even if the
                // loop throws.
                inserter.flush();
            } catch (Throwable t) {
                LogUtil2.e(TAG, "doProcessDownloadAdd, t2=" + t);
            }
        }
    }

    /**
     * When type is true, the item is written with operation 21 by _key and nothing else happens.
     * Otherwise the stored row is read by key: operation 22 if that row has a global id, else 20,
     * and then an update by key. If no row exists, or the query or update throws, control falls
     * through to an insert with operation 20.
     */
    private void processDownloadUpdate(Context context, List<ImageFile> updateData, boolean type) {
        LogUtil2.i(TAG, "processDownloadUpdate, updateData=" + (updateData == null ? null : updateData.size()));
        if (updateData != null && !updateData.isEmpty()) {
            for (ImageFile file : updateData) {
                file.mFileUploadStatus = 2;
                String[] selectionArgs = {file.makeKey()};
                if (type) {
                    file.mOperation = 21;
                    int count = GalleryProviderUtils.updateImages(context, null,
                        file.makeDownloadUpdateValues(), "_key=?", selectionArgs);
                    LogUtil2.v(TAG, "processDownloadUpdate, delete count=" + count + ", key=" + file.makeKey());
                    continue;
                }
                // Unlike the insert path, a missing local file leaves mFileDownloadStatus as it
                // came in. That may be the 0 set earlier by processCancelDownloading.
                if (!TextUtils.isEmpty(file.findLocalFile(true))) {
                    file.mFileDownloadStatus = 2;
                    file.setIsOriginalFile(true);
                } else if (!TextUtils.isEmpty(file.findLocalFile(false))) {
                    file.mFileDownloadStatus = 2;
                    file.setIsOriginalFile(false);
                }

                try {
                    Cursor cursor = null;
                    try {
                        // The stored row is read with ImageFile type 2, the same form that
                        // getGalleryData uses for gallery rows.
                        cursor = GalleryProviderUtils.queryImages(context, null, null, "_key=?", selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            ImageFile file1 = new ImageFile(cursor, 2);
                            if (file1.hasGlobalId()) {
                                file.mOperation = 22;
                            } else {
                                file.mOperation = 20;
                            }
                            int count = GalleryProviderUtils.updateImages(context, null,
                                    file.makeDownloadUpdateValues(), "_key=?", selectionArgs);
                            LogUtil2.i(TAG, "processDownloadUpdate, update count=" + count + ", key=" + file.makeKey()
                                + ", operation=" + file.mOperation + ", orientation=" + file.mOrientation);
                            // The continue skips the insert fallback below, while the finally
                            // still closes the cursor.
                            continue;
                        }
                    } catch (Exception e) {
                        LogUtil2.e(TAG, "processDownloadUpdate, e=" + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // 云图库中没有该记录，插入新数据
                    file.mOperation = 20;
                    // Reached when no row matched the key, or when the lookup or update above
                    // threw and its exception was logged.
                    file.mLatestFileUsageTime = file.mDateTaken;
                    Uri uri = GalleryProviderUtils.insertImages(context, null, file.makeDownloadInsertValues());
                    LogUtil2.v(TAG, "processDownloadUpdate, insert uri=" + uri);
                } catch (Exception e) {
                    LogUtil2.e(TAG, "processDownloadUpdate, e=" + e);
                }
            }
        }
    }

    /**
     * Walks the recycle records in pages from the paginate helper, which is called with an offset
     * that grows by one per round until it returns an empty list. For each page, the matching rows
     * lose their file id and route, and their copy flag and upload and download statuses are reset
     * to 0.
     */
    private void clearInvalidFileIdCopyItem(Context context, List<ImageFile> recycleData) {
        if (recycleData != null && !recycleData.isEmpty()) {
            long startTime = System.currentTimeMillis();
            int totalCount = 0;
            int offset = 0;
            List<ImageFile> partData = com.android.ex.chips.util.CloudUtils.paginate(recycleData, offset, PER_QUERY_COUNT_LIMIT);
            while (partData != null && !partData.isEmpty()) {
                totalCount += partData.size();
                StringBuilder selection = new StringBuilder();
                selection.append("_global_id IS NULL");
                selection.append(" AND _file_id IS NOT NULL");
                selection.append(" AND _file_id_copy IS 1");
                selection.append(" AND _file_id IN (");
                for (ImageFile file : partData) {
                    // File ids are written inline in double quotes, not bound as arguments. For
                    // example, ids a and b give _file_id IN ("a","b").
                    selection.append("\"").append(file.mFileid).append("\"").append(",");
                }
                // Removes the comma after the last id before the closing parenthesis is added.
                if (selection.lastIndexOf(",") == selection.length() - 1) {
                    selection.deleteCharAt(selection.length() - 1);
                }
                selection.append(")");
                ContentValues cv = new ContentValues();
                cv.putNull("_file_id");
                cv.putNull("_route_sn");
                cv.put("_file_id_copy", 0);
                cv.put("_file_upload_status", 0);
                cv.put("_file_download_status", 0);
                // A null selectionArgs is passed because every value is already inline in the
                // selection string.
                int count = GalleryProviderUtils.updateImages(context, null, cv, selection.toString(), null);
                LogUtil2.d(TAG, "clearInvalidFileIdCopyItem, updateCount=" + count);

                partData = com.android.ex.chips.util.CloudUtils.paginate(recycleData, ++offset, PER_QUERY_COUNT_LIMIT);
            }
            LogUtil2.d(TAG, "clearInvalidFileIdCopyItem, end. cost time=" + (System.currentTimeMillis() - startTime));
            LogUtil2.i(TAG, "clearInvalidFileIdCopyItem, refactor_db_batch count=" + totalCount
                + ", sucessful=" + (totalCount == recycleData.size()));
        }
    }

    /**
     * Returns the _key values of the rows whose key is in the given placeholder list. It returns
     * null, not an empty list, when the cursor is null or has no rows.
     */
    private List<String> queryExistKeys(Context context, StringBuilder selection, String[] selectionArgs) {
        Cursor cursor = GalleryProviderUtils.queryImages(context, null, new String[]{"_key"},
                "_key IN ( " + selection.toString() + " )", selectionArgs, null);
        List<String> keys = null;
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil2.i(TAG, "queryExistData, cursor.getCount=" + cursor.getCount());
                    keys = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        keys.add(cursor.getString(cursor.getColumnIndex("_key")));
                    }
                    LogUtil2.i(TAG, "queryExistData, exist.size=" + keys.size());
                }
            } finally {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * Collects the incoming paths and reads the gallery rows at those paths in pages of 500. A
     * local row with no global id, whose size and MD5 both differ from the incoming record, has
     * its row deleted and its file renamed. Incoming paths with no gallery row are checked against
     * the file on disk. Every rename records both the old and the new path with the recycle
     * writer, and the writer is flushed once at the end.
     */
    private void updateExistFilePathData(Context context, List<ImageFile> mediaData, List<ImageFile> galleryData) {
        long startTime = System.currentTimeMillis();
        int totalCount = 0;
        boolean isSuccess;
        List<String> paths = new ArrayList<>();
        // Keyed by path. When media and gallery lists share a path, the gallery item replaces the
        // media item.
        Map<String, ImageFile> allData = new HashMap<>();
        List<ImageFile> tmpData;
        if (mediaData != null) {
            for (ImageFile file : mediaData) {
                paths.add(file.mOriginalData);
                allData.put(file.mOriginalData, file);
            }
        }
        if (galleryData != null) {
            for (ImageFile file : galleryData) {
                paths.add(file.mOriginalData);
                allData.put(file.mOriginalData, file);
            }
        }

        // Both lists were null or empty, so there is nothing to compare and no writer flush is
        // needed.
        if (paths.size() == 0) {
            return;
        }

        tmpData = new ArrayList<>();
        List<String> partPaths;
        int offset = 0;
        int limit = PER_QUERY_COUNT_LIMIT;
        // The paginate helper is called with offsets 0, 1, 2 and so on, with limit 500, until it
        // returns an empty page.
        partPaths = com.android.ex.chips.util.CloudUtils.paginate(paths, offset, limit);

        while (partPaths != null && !partPaths.isEmpty()) {
            totalCount += partPaths.size();
            List<ImageFile> data;
            StringBuilder selection = MediaDataSyncUtils.buildInClause(partPaths.size(), "_original_data");
            String[] selectionArgs = new String[partPaths.size()];
            partPaths.toArray(selectionArgs);
            data = getGalleryData(context, null, null, selection.toString(), selectionArgs, null);
            if (data != null && !data.isEmpty()) {
                tmpData.addAll(data);
            }

            partPaths = com.android.ex.chips.util.CloudUtils.paginate(paths, ++offset, limit);
        }

        // True only when every collected path took part in some page.
        isSuccess = (totalCount == paths.size()) ? true : false;
        LogUtil2.d(TAG, "updateExistFilePathData, refactor_db_batch count=" + totalCount + ", sucessful=" + isSuccess);

        if (!tmpData.isEmpty()) {
            for (ImageFile f1 : tmpData) {
                // Removing the entry leaves allData with only the incoming records that have no
                // gallery row, which the second loop handles.
                ImageFile f2 = allData.remove(f1.mOriginalData);
                // The row is treated as different content only when it has no global id and both
                // its size and its MD5 differ from the incoming record. It must also support EXIF
                // and must not be a thumbnail of the incoming item.
                if (!f1.hasGlobalId() && f1.mSize != f2.mSize && !f1.sameMD5(f2)) {
                    if (f1.isSupportExif() && !ImageFile.isThumb(context, f1, f2)) {
                        File file = null;
                        LogUtil2.v(TAG, "updateExistFilePathData, db path=" + f1.mOriginalData);
                        // The row is deleted before the rename, so the old key does not point at
                        // the file's new path.
                        GalleryProviderUtils.deleteByKey(context, f1.mKey);
                        file = new File(f1.mOriginalData);
                        if (file.exists()) {
                            // The growing paths list is passed in and then extended with each new
                            // name, so later renames in this call see the earlier results.
                            String newPath = GalleryFileUtil.renameFileUnique(file, paths);
                            if (!TextUtils.isEmpty(newPath)) {
                                paths.add(newPath);
                                // notify mediaprovider
                                DbBatchManager.getRecycleWriter().add(context, f1.mOriginalData);
                                DbBatchManager.getRecycleWriter().add(context, newPath);
                            }
                        }
                    }
                }
            }
        }

        // Incoming records with no local gallery row. A file already at such a path is renamed
        // when its length differs from the incoming size.
        Collection<ImageFile> c = allData.values();
        for (ImageFile file : c) {
            File f1 = new File(file.mOriginalData);
            // The file is left alone when it is absent or its length equals the incoming size.
            if (!f1.exists() || f1.length() == file.mSize) {
                continue;
            }
            // Files that do not support EXIF, or that are thumbnails of the incoming record, are
            // kept in place.
            if (!file.isSupportExif() || ImageFile.isThumb(context, file.mOriginalData, file)) {
                continue;
            }
            LogUtil2.v(TAG, "updateExistFilePathData, net path=" + file.mOriginalData);
            String newPath = GalleryFileUtil.renameFileUnique(f1, paths);
            if (TextUtils.isEmpty(newPath)) {
                continue;
            }
            paths.add(newPath);
            // notify mediaprovider
            DbBatchManager.getRecycleWriter().add(context, file.mOriginalData);
            DbBatchManager.getRecycleWriter().add(context, newPath);
        }

        // One flush after both loops sends every queued old and new path together.
        DbBatchManager.getRecycleWriter().flush(context);

        LogUtil2.i(TAG, "updateExistFilePathData, end. cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Looks up gallery rows by the global ids of the incoming records and decodes each row's
     * stored _upload_data JSON. When the stored path differs from the incoming path, ignoring
     * case, the old row is deleted and the local file is moved to the new path. The row is then
     * rewritten at that path with operation 3.
     */
    private void updateExistSameMD5Data(Context context, List<ImageFile> mediaData, List<ImageFile> galleryData) {
        long startTime = System.currentTimeMillis();
        List<ImageFile> allData = new ArrayList<>();
        if (mediaData != null && !mediaData.isEmpty()) {
            allData.addAll(mediaData);
        }
        if (galleryData != null && !galleryData.isEmpty()) {
            allData.addAll(galleryData);
        }

        if (allData.size() == 0) {
            return;
        }

        // Maps global id to incoming record, so each returned row can find its new location.
        Map<String, ImageFile> mediaProviderData = new HashMap<>();
        String[] projection = new String[] { "_upload_data", "_global_id"};

        Uri uri = ImagesUris.imagesUri;
        StringBuilder selections = new StringBuilder();
        selections.append("_global_id IN (");
        for (ImageFile data : allData) {
            // Global ids are inlined in double quotes, for example _global_id IN ("g1","g2").
            selections.append("\"").append(data.mGlobalId).append("\"").append(",");
            mediaProviderData.put(data.mGlobalId, data);
        }

        if (selections.lastIndexOf(",") == selections.length() - 1) {
            selections.deleteCharAt(selections.length() - 1);
        }
        selections.append(")");

        Cursor c = null;
        try {
            // Queries the content resolver directly with only two columns, rather than going
            // through GalleryProviderUtils.
            c = context.getContentResolver().query(uri, projection, selections.toString(), null, null);
            if (c != null && c.getCount() > 0) {
                List<String> needDelete = new ArrayList<>();

                while (c.moveToNext()) {
                    // The row's old state comes from the JSON snapshot in _upload_data, not from
                    // the row's other columns.
                    ImageFile oldData = GsonUtils.fromJson(c.getString(c.getColumnIndex("_upload_data")), ImageFile.class);
                    ImageFile newData = mediaProviderData.get(c.getString(c.getColumnIndex("_global_id")));
                    // Rows whose stored path already equals the incoming path, ignoring case, need
                    // no move and are skipped.
                    if (!oldData.mOriginalData.equalsIgnoreCase(newData.mOriginalData)) {
                        GalleryProviderUtils.deleteByKey(context, oldData.makeKey());
                        if (oldData.originalExist(false)
                                && GalleryFileUtil.moveFile(oldData.mOriginalData, newData.mOriginalData)) {
                            LogUtil2.i(TAG, "updateExistSameMD5Data, " + oldData.mOriginalData + " rename to " + newData.mOriginalData);
                            // Old paths whose original file was moved are gathered here and
                            // removed from the media store after the writers flush.
                            needDelete.add(oldData.mOriginalData);
                            TraceLogger.getInstance(context).submitTraceRequest(oldData.mOriginalData, "MediaDelete",
                                "SameMD5", false);
                            if (oldData.isCshot() || newData.isCshot()) {
                                DbBatchManager.getRecycleWriter().add(context, newData.mOriginalData);
                            }
                            // The path changes before the item is queued to the media writer, so
                            // the writer sees the new location.
                            oldData.mCshotId = 0;
                            oldData.mOriginalData = newData.mOriginalData;
                            DbBatchManager.getMediaWriter().add(context, oldData);
                        } else if (oldData.recycleExist(false)) {
                            // Recycle case: the destination is newData.mData when the incoming
                            // record is in the recycle bin, and its original path otherwise. The
                            // move is skipped when source and destination are equal.
                            ImageFile.makeRecycleData(context, newData);
                            String toPath;
                            if (newData.isRecycle()) {
                                toPath = newData.mData;
                            } else {
                                toPath = newData.mOriginalData;
                            }
                            if (!oldData.mData.equalsIgnoreCase(toPath)) {
                                if (GalleryFileUtil.moveFile(oldData.mData, toPath)) {
                                    LogUtil2.i(TAG, "updateExistSameMD5Data, " + oldData.mData + " rename to " + toPath);
                                    oldData.mData = newData.mData;
                                    oldData.mOriginalData = newData.mOriginalData;
                                }
                            }
                        }
                        // This runs whether or not a move succeeded. The row is re-inserted with
                        // the incoming path, name and recycle flag, and with operation 3.
                        List<ImageFile> updateList = new ArrayList<>();
                        oldData.mOriginalData = newData.mOriginalData;
                        oldData.mDisplayName = newData.mDisplayName;
                        oldData.mRecycle = newData.mRecycle;
                        oldData.mOperation = 3;
                        updateList.add(oldData);
                        processInsertData(context, updateList, false);
                    }
                }

                // Media writer, then recycle writer, then deletion of the old media paths, all
                // only when the query returned rows.
                DbBatchManager.getMediaWriter().flush(context);
                DbBatchManager.getRecycleWriter().flush(context);

                MediaDataSyncUtils.deleteMediaPaths(context, needDelete);
                TraceLogger.getInstance(context).requestFlush();
            }
        } catch (Exception e) {
            // Any exception stops the remaining rows, and the finally block still closes the
            // cursor.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        LogUtil2.d(TAG, "updateExistSameMD5Data, end. cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Merges the three incoming lists, with null lists skipped, and reads each item's stored
     * gallery row by key. When that row's download status is 1, a syncType 1 request is queued for
     * the row's file path. The incoming item's download status is set to 0, so the download steps
     * that follow write 0.
     */
    private void processCancelDownloading(Context context, List<ImageFile> mediaData, List<ImageFile> galleryData, List<ImageFile> recycleData) {
        long startTime = System.currentTimeMillis();
        List<ImageFile> allData = new ArrayList<>();
        if (mediaData != null) {
            allData.addAll(mediaData);
        }
        if (galleryData != null) {
            allData.addAll(galleryData);
        }
        if (recycleData != null) {
            allData.addAll(recycleData);
        }
        ArrayList<SyncFilesParams> params = new ArrayList<>();
        // One provider query per item. An exception for one item is logged and the loop goes on.
        for (ImageFile file : allData) {
            String[] selectionArgs = {file.makeKey()};
            Cursor cursor = null;
            try {
                cursor = GalleryProviderUtils.queryImages(context, null, null, "_key=?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ImageFile file2 = new ImageFile(cursor, 2);
                    if (file2.mFileDownloadStatus == 1) {
                        // 取消下载
                        String filePath;
                        // A recycled row's file is at mData, and any other row's file is at its
                        // original path.
                        if (file2.isRecycle()) {
                            filePath = file2.mData;
                         } else {
                            filePath = file2.mOriginalData;
                        }
                        SyncFilesParams syncFile = new SyncFilesParams("album", 1,
                            filePath, null, file2.mSize, file2.mFileid, 0, 0, 0, null, 0, file2.mMediaType, file2.mMd5,
                            file2.mOrientation, file2.mMimeType);
                        LogUtil2.v(TAG, "processCancelDownloading, cancel downloding file=" + file.makeKey());
                        params.add(syncFile);
                        // Sends and restarts the batch once it holds more than 100 entries, that
                        // is, at 101. The remainder is sent after the loop.
                        if (params.size() > PROCESS_CANCEL_COUNT) {
                            AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", params);
                            params = new ArrayList<>();
                        }
                        file.mFileDownloadStatus = 0;
                    }
                }
            } catch (Exception e) {
                LogUtil2.e(TAG, "processCancelDownloading, e=" + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Sends the last partial batch, if any.
        if (params.size() > 0) {
            AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", params);
        }

        LogUtil2.i(TAG, "processCancelDownloading, end. cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 比较snapshot和gallery
     *
     * @param context        Context
     * @param recycleData 查询snapshot的数据中的Data
     * @param galleryData 查询云图库的数据中的Data
     */
    private void diffRecycleGallery(Context context, List<ImageFile> recycleData, List<ImageFile> galleryData) {
        // Merge-walks recycle rows against gallery rows. Both lists are taken to be ordered by
        // path, ignoring case. i moves through the recycle list, and j marks the first gallery row
        // not yet consumed. Equal paths compare the pair. A smaller gallery path means that
        // gallery row has no recycle counterpart. A smaller recycle path means the recycle item is
        // missing from the gallery.
        long startTime = System.currentTimeMillis();
        int i = 0;
        int j = 0;
        List<ImageFile> delList = new ArrayList<>();
        ArrayList<ImageFile> delRecords = new ArrayList<>();
        List<ImageFile> changedData = new ArrayList<>();
        int sizeSnapshot = recycleData.size();
        int sizeGallery = galleryData.size();
        // The branches below handle cases where one list is empty, which the merge loop does not
        // cover.
        if (sizeSnapshot > 0 && sizeGallery > 0) {
            for (i = 0; i < sizeSnapshot; i++) {
                ImageFile file1 = recycleData.get(i);
                String keyRecycle = file1.mOriginalData;
                LogUtil2.v(TAG, "diffRecycleGallery, keyRecycle=" + keyRecycle);
                if (j <= sizeGallery - 1) {
                    for (int m = j; m < sizeGallery; m++) {
                        ImageFile file2 = galleryData.get(m);
                        String keyGallery = file2.mOriginalData;
                        // Positive when the recycle path sorts after the gallery path, ignoring
                        // case.
                        int result = keyRecycle.compareToIgnoreCase(keyGallery);
                        LogUtil2.v(TAG, "diffRecycleGallery, keyGallery=" + keyGallery
                            + ", result=" + result);
                        if (result == 0) {
                            // Gallery rows with a download operation are never changed by this
                            // comparison.
                            if (!file2.isDownloadOperation()) {
                                // The original is back in place, so the recycle-bin copy at
                                // file1.mData is deleted from disk. The row itself is not changed
                                // here.
                                if (file2.originalExist(false)) {
                                    // 云图库中已经存在，那么需要将回收站的删除
                                    if (!TextUtils.isEmpty(file1.mData)) {
                                        File recycleFile = new File(file1.mData);
                                        if (recycleFile.exists()) {
                                            if (recycleFile.delete()) {
                                                LogUtil2.d(TAG, "diffRecycleGallery, delete recycle file. path = " + file1.mData);
                                            }
                                        }
                                    }
                                } else if (file1.needUpdateBetweenRecycle(file2)) {
                                    // Cancels the pending download (syncType 1), copies the
                                    // recycle state into the gallery item, and turns operation 0
                                    // into 3 so that processUpdateData writes it.
                                    List<ImageFile> list = new ArrayList<>();
                                    list.add(file2);
                                    cancelFiles(list, 1);
                                    file2.syncRecycle(file1);
                                    if (file2.mOperation == 0) {
                                        file2.mOperation = 3;
                                    }
                                    changedData.add(file2);
                                    TraceLogger.getInstance(context).submitTraceRequest(file1.mOriginalData,
                                        "RecycleInsert", "RecycleBin", false);
                                }
                            }
                            // 如果相等，如果云图库有数据，那么开始比较下一个GalleryFile
                            j = m + 1;
                            break;
                        } else if (result > 0) {
                            // A gallery row with no recycle counterpart is either restored or
                            // deleted by deleteOrResumeRecycle.
                            if (!file2.isDownloadOperation()) {
                                deleteOrResumeRecycle(context, file2, changedData, delRecords);
                            }
                            // 如果大于，那么将云图库删除，同时从snapshot比较中再次选择比较当前项
                            if (m == sizeGallery - 1) {
                                j = m + 1;
                                i--;
                            }
                        } else if (result < 0) {
                            // The recycle item is queued for insert as operation 1 with the
                            // recycle flag, but only when its bucket passes isInList.
                            if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                                file1.mOperation = 1;
                                file1.setRecycle(true);
                                delList.add(file1);
                            }
                            // j stays on this gallery row so the next recycle item is compared
                            // with it.
                            j = m;
                            break;
                        }
                    }
                    if (j == sizeGallery) {
                        // 云图库中数据已经比较完毕
                        j++;
                    }
                } else if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                    file1.mOperation = 1;
                    file1.setRecycle(true);
                    delList.add(file1);
                }
            }
            // Gallery rows after the last consumed position have no recycle counterpart.
            for (int m = j; m < sizeGallery; m++) {
                ImageFile file2 = galleryData.get(m);
                if (!file2.isDownloadOperation()) {
                    deleteOrResumeRecycle(context, file2, changedData, delRecords);
                }
            }
        } else if (sizeGallery > 0) {
            // Without recycle rows, every gallery row that is not a download goes through
            // deleteOrResumeRecycle.
            for (ImageFile file2 : galleryData) {
                if (!file2.isDownloadOperation()) {
                    deleteOrResumeRecycle(context, file2, changedData, delRecords);
                }
            }
        } else if (sizeSnapshot > 0) {
            // Without gallery rows, every recycle item whose bucket passes isInList is inserted.
            for (ImageFile file1 : recycleData) {
                if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                    file1.mOperation = 1;
                    file1.setRecycle(true);
                    delList.add(file1);
                }
            }
        }

        // Updates are written first, then deletions, then inserts without the encryption check.
        // After that, cancel requests with syncType 0 go out for deleted records that carry a file
        // id.
        processUpdateData(context, changedData);
        processDeleteData(context, delRecords);
        processInsertData(context, delList, false);
        cancelFiles(delRecords, 0);

        // The changed items are also handed to the request manager's cache.
        AppComponentImpl.getInstance().getRequestManager().cacheImageFiles(changedData);

        LogUtil2.d(TAG, "diffRecycleGallery, cost time=" + (System.currentTimeMillis() - startTime));
    }

     /* 比较mediaProvider和云图库
     *
     * @param context      上下文
     * @param mediaData    MediaProvider的数据
     * @param galleryData  云图库的数据
     */
    private void diffMediaGallery(Context context, List<ImageFile> mediaData
            , List<ImageFile> galleryData) {
        // Merge-walks media rows against gallery rows by path, ignoring case, with the same i, j
        // and m scheme as diffRecycleGallery. For equal paths it decides whether the media file
        // still holds the gallery item. Media store fixes are gathered in updateData, keyed by
        // path. Paths whose content is treated as new are queued to the recycle writer.
        long startTime = System.currentTimeMillis();
        int i = 0;
        int j = 0;
        List<ImageFile> delList = new ArrayList<>();
        ArrayList<ImageFile> delRecords = new ArrayList<>();
        List<ImageFile> changedData = new ArrayList<>();
        Map<String, ContentValues> updateData = new HashMap<>();
        int sizeMedia = mediaData.size();
        int sizeGallery = galleryData.size();
        LogUtil2.i(TAG, "diffMediaGallery, sizeMedia=" + sizeMedia + ", sizeGallery=" + sizeGallery);
        // The merge is only needed when both lists have rows. The else branches cover lists where
        // one side is empty.
        if (!mediaData.isEmpty() && !galleryData.isEmpty()) {
            for (i = 0; i < sizeMedia; i++) {
                ImageFile file2 = null;
                ImageFile file1 = mediaData.get(i);
                String keyMedia = file1.mOriginalData;
                LogUtil2.v(TAG, "diffMediaGallery, keyMedia=" + keyMedia + ", i=" + i);
                // Once j passes the end, the remaining media items are only checked for insertion.
                if (j <= sizeGallery - 1) {
                    for (int m = j; m < sizeGallery; m++) {
                        file2 = galleryData.get(m);
                        String keyGallery = file2.mOriginalData;
                        int result = keyMedia.compareToIgnoreCase(keyGallery);
                        LogUtil2.v(TAG, "diffMediaGallery, keyGallery=" + keyGallery
                            + ", j=" + m + ", result=" + result);
                        boolean newFile = false;
                        // Checks run in this order. A missing file means new. The same modify time
                        // matches the pair, marked changed when the disk length differs from the
                        // gallery size. A thumbnail matches as changed, and the same MD5 matches
                        // as unchanged. Anything else is different content under the same name.
                        if (result == 0) {
                            // 比较content
                            if (!file1.originalExist(false)) {
                                //有记录，但是文件不存在
                                newFile = true;
                                LogUtil2.v(TAG, "diffMediaProcessEqualsCase, media db has data, but file not exist.");
                            } else if (file1.sameModifyTime(file2)) {
                                // The length comes from disk, not from the media row, so a file
                                // rewritten since the last scan shows up as changed.
                                File mediaFile = new File(file1.mOriginalData);
                                long fileSize = mediaFile.length();
                                if (fileSize == file2.mSize) {
                                    newFile = processGalleryFileMatch(context, file1, file2, delList, changedData, false);
                                } else {
                                    newFile = processGalleryFileMatch(context, file1, file2, delList, changedData, true);
                                }
                                LogUtil2.v(TAG, "diffMediaProcessEqualsCase, sameModifyTime. isNewFile = " + newFile);
                            } else if (ImageFile.isThumb(context, file1, file2)) {
                                // The media file is a thumbnail of the gallery item, so the pair
                                // matches with changed set to true.
                                newFile = processGalleryFileMatch(context, file1, file2, delList, changedData, true);
                            } else if (file1.sameMD5(file2)) {
                                LogUtil2.v(TAG, "diffMediaProcessEqualsCase, same file. file2.operation=" + file2.mOperation);
                                // Identical content with a different modify time matches as
                                // unchanged. The time fields are then corrected in the newFile
                                // check below.
                                newFile = processGalleryFileMatch(context, file1, file2, delList, changedData, false);
                            } else { // 文件内容不同，但是名称相同
                                // A recycled gallery row with different content: the media file is
                                // renamed and queued as a new operation 1 item. newFile is true
                                // whether or not the rename succeeds.
                                if (file2.isRecycle()) {
                                    if (file1.rename()) {
                                        newFile = true;
                                        file1.mOperation = 1;
                                        delList.add(file1);
                                        LogUtil2.d(TAG, "diffMediaProcessEqualsCase, rename " + file1.mKey + " to " + file1.mOriginalData);
                                    } else {
                                        newFile = true;
                                        LogUtil2.e(TAG, "diffMediaProcessEqualsCase, rename failure.");
                                    }
                                } else {
                                    // No file id means the gallery item was never uploaded, so the
                                    // media file counts as new. The same date taken also counts as
                                    // new and is traced as a cloud delete. Otherwise the pair
                                    // matches as changed.
                                    if (TextUtils.isEmpty(file2.mFileid)) {
                                        // 无效文件直接删除
                                        newFile = true;
                                        LogUtil2.d(TAG, "diffMediaProcessEqualsCase, delete=" + file2.mKey);
                                    }  else if (file1.sameDateTaken(file2)) {
                                        newFile = true;
                                        TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                                            "CloudDelete", "GalleryMD5Change",
                                            false);
                                        LogUtil2.d(TAG, "diffMediaProcessEqualsCase, sameDateTaken. delete " + file2.mOriginalData);
                                    } else {
                                        newFile = processGalleryFileMatch(context, file1, file2, delList, changedData, true);
                                    }
                                }
                            }
                            // When the pair matched, the media store row is updated from gallery
                            // and disk data instead.
                            if (!newFile) {
                                ContentValues cv = null;
                                // Differing modify times: the gallery's modify time is passed to
                                // GalleryFileUtil.setLongConfig for this path, and the gallery's
                                // modified and taken times are queued for the media store.
                                if (!file1.sameModifyTime(file2)) {// 内容更新到图库
                                    GalleryFileUtil.setLongConfig(file1.mOriginalData, file2.mDateModify);
                                    cv = new ContentValues();
                                    cv.put(MediaStore.Images.Media.DATE_MODIFIED, file2.mDateModify);
                                    cv.put(MediaStore.Images.Media.DATE_TAKEN, file2.mDateTaken);
                                }
                                // The size is queued when the file on disk differs from the media
                                // row. For example, a media row with size 100 and a 120-byte file
                                // queues SIZE=120.
                                long fileSize = new File(file1.mOriginalData).length();
                                if (file1.mSize != fileSize) {
                                    if (cv == null) {
                                        cv = new ContentValues();
                                    }
                                    cv.put(MediaStore.Images.Media.SIZE, fileSize);
                                }
                                if (cv != null) {
                                    // 需要同步Mediaprovider
                                    updateData.put(file1.mOriginalData, cv);
                                }
                            } else {
                              // Content treated as new: both paths go to the recycle writer, which
                              // is flushed at the end of the method.
                              DbBatchManager.getRecycleWriter().add(context, file2.mOriginalData);
                              DbBatchManager.getRecycleWriter().add(context, file1.mOriginalData);
                            }
                            //如果相等，如果云图库有数据，那么开始比较下一个GalleryFile
                            j = m + 1;
                            // This pair is consumed, so the walk continues from the next gallery
                            // row.
                            break;
                        } else if (result > 0) {
                            // A gallery row with no media counterpart goes through
                            // processGalleryRemainder.
                            processGalleryRemainder(context, changedData, delRecords, file2);
                            //如果大于，那么将云图库删除，同时从Media比较中再次选择比较当前项
                            if (m == sizeGallery - 1) {
                                j = m + 1;
                                i--;
                            }
                        } else if (result < 0) {
                            // A media item missing from the gallery is queued as an operation 1
                            // insert when its bucket passes isInList. j stays on the current
                            // gallery row.
                            if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                                file1.mOperation = 1;
                                delList.add(file1);
                            }
                            j = m;
                            break;
                        }
                    }
                } else if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                    // All gallery rows are used up, so any remaining media item in an allowed
                    // bucket is inserted.
                    file1.mOperation = 1;
                    delList.add(file1);
                }
            }
            LogUtil2.d(TAG, "diffMediaGallery, galleryData index=" + j);
            // Gallery rows after the last consumed index had no media counterpart.
            for (int i1 = j; i1 < sizeGallery; i1++) {
                ImageFile file2 = galleryData.get(i1);
                processGalleryRemainder(context, changedData, delRecords, file2);
            }
            // Deletes are written first, then updates, then inserts. This is the only call that
            // passes true to processInsertData here, so leftover encrypted rows get checked.
            processDeleteData(context, delRecords);
            processUpdateData(context, changedData);
            processInsertData(context, delList, true);

            // Links the new media items to changed gallery items that are marked for delete. A
            // match is either the same size and same MD5, or a match on thumbnail global id or
            // thumbnail MD5. The new item takes the cloud identity through linkFileIds and is
            // re-inserted below.
            ArrayList<ImageFile> links = new ArrayList<>();
            if (!changedData.isEmpty() && !delList.isEmpty()) {
                for (ImageFile updateFile : changedData) {
                    if (updateFile.isOperationDelete()) {
                        for (ImageFile file : delList) {
                            if (file.mSize == updateFile.mSize) {
                                // The MD5 is only checked when the sizes match, so a size
                                // difference goes straight to the thumbnail tests.
                                file.checkMd5();
                                if (file.sameMD5(updateFile)) {
                                    LogUtil2.v(TAG, "checkRepeatedMD5File, upload file contains md5=" + file.mMd5);
                                    linkFileIds(context, links, updateFile, file);
                                }
                            } else if (file.sameAsThumbGid(updateFile)
                                || file.sameAsThumbMD5(context, updateFile)) {
                                // The thumbnail case copies the cloud item's MD5 and size before
                                // linking. The new item then carries the cloud values even though
                                // its file differs.
                                LogUtil2.v(TAG, "checkRepeatedMD5File, thumb file update data");
                                file.mMd5 = updateFile.mMd5;
                                file.mSize = updateFile.mSize;
                                linkFileIds(context, links, updateFile, file);
                            }
                        }
                    }
                }
            }
            // linkFileIds deleted both rows, so the linked targets are inserted again here,
            // without the encryption check.
            processInsertData(context, links, false);
            LogUtil2.i(TAG, "diffMediaGallery, upddate media size=" + updateData.size());

            // One batch update of the media store, keyed by path.
            MediaDataSyncUtils.updateImageBatch(context, updateData);
        } else if (galleryData.size() > 0) {
            for (ImageFile file2 : galleryData) {
                processGalleryRemainder(context, changedData, delRecords, file2);
            }
            processUpdateData(context, changedData);
            processDeleteData(context, delRecords);
        } else if (mediaData.size() > 0) {
            for (ImageFile file1 : mediaData) {
                if (GalleryProviderUtils.isInList(context, file1.mBucketId, file1.isImage())) {
                    file1.mOperation = 1;
                    delList.add(file1);
                }
            }
            processInsertData(context, delList, true);
        }

        // Records removed from the gallery have their sync cancelled with syncType 0 when they
        // carry a file id.
        cancelFiles(delRecords, 0);
        processDeleteData(context, delRecords);

        // Flushes the paths that the equal-path branch queued to the recycle writer.
        DbBatchManager.getRecycleWriter().flush(context);

        LogUtil2.i(TAG, "diffMediaGallery, cost time=" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Resolves a media file and a gallery row at the same path, and returns true when the media
     * file must be treated as a new item. An encrypted-operation row that matches by MD5 or
     * thumbnail becomes visible again. A non-encrypted row that is downloading, not recycled, or
     * missing its recycle file is refreshed from the media file. A recycled row whose recycle file
     * exists causes the media file to be renamed.
     */
    private boolean processGalleryFileMatch(Context context, ImageFile media, ImageFile gallery, List<ImageFile> delList, List<ImageFile> changedData, boolean changed) {
        boolean newFile = false;
        // The original flag is the inverse of changed. A thumbnail, or a changed file, becomes not
        // original.
        if (gallery.isOperationEncryption()
                && (media.sameMD5(gallery) || ImageFile.isThumb(context, media, gallery))) {
            gallery.setIsOriginalFile(!changed);
            gallery.setRecycle(false);
            gallery.mOperation = 3;
            changedData.add(gallery);
            newFile = false;
        } else if (!gallery.isOperationEncryption()
                && (gallery.isDownloadOperation() || !gallery.isRecycle() || !gallery.recycleExist(false))) {
            // Download rows are never overwritten. A row is refreshed only when
            // needUpdateBetweenMedia says so and its operation is 0 or 3.
            if (!gallery.isDownloadOperation() && gallery.needUpdateBetweenMedia(media)) {
                if ((gallery.mOperation == 0 || gallery.mOperation == 3)) {
                    if (changed) {
                        // A changed file whose orientation differs, and whose MD5 matches the
                        // thumbnail MD5, marks the gallery item's file MD5 as changed.
                        if (!media.sameOrientation(gallery)) {
                            media.checkMd5();
                            if (media.sameAsThumbMD5(context, gallery)) {
                                gallery.setIsFileMd5Changed(true);
                            }
                        }
                    }

                    // The gallery item copies the media file's fields, returns from the recycle
                    // bin, and gets operation 3.
                    gallery.syncMedia(media);
                    gallery.setIsOriginalFile(!changed);
                    gallery.setRecycle(false);
                    gallery.mOperation = 3;
                    changedData.add(gallery);
                    LogUtil2.v(TAG, "diffMediaProcessGalleryFile, file ori change. " + media.mOriginalData);
                }
            }
        } else if (media.originalExist(false)) {
            // The media file is renamed and queued as a new operation 1 insert. If the rename
            // fails, newFile stays false.
            media.checkMd5();
            if (media.rename()) {
                media.mOperation = 1;
                delList.add(media);
                newFile = true;
                LogUtil2.d(TAG, "diffMediaProcessGalleryFile, rename to " + media.mOriginalData);
            } else {
                LogUtil2.e(TAG, "diffMediaProcessGalleryFile, rename failure.");
            }
        }

        // Keeps the original flag equal to !changed. Example: with changed true and the flag still
        // true, it is cleared and the row is queued. A row already queued above may be added a
        // second time here.
        if (changed) {
           if (gallery.isOriginalFile()) {
               gallery.setIsOriginalFile(false);
               changedData.add(gallery);
           }
        } else {
           if (!gallery.isOriginalFile()) {
               gallery.setIsOriginalFile(true);
               changedData.add(gallery);
           }
        }
        return newFile;
    }

    /**
     * Handles a gallery row that has no media counterpart. Recycled rows, download rows,
     * encrypted-operation rows and deleted-operation rows are left as they are, and so is any row
     * whose original file still exists. For the others, the outcome depends on whether the row has
     * a global id, upload status 2 or a file id.
     */
    private void processGalleryRemainder(Context context, List<ImageFile> changedData, List<ImageFile> delRecords, ImageFile file2) {
        if (file2.isRecycle() || file2.isDownloadOperation()
            ||  file2.isOperationEncryption() || file2.isOperationDelete()) {
            // doNothing
        } else if (file2.originalExist(false)) {
            // The original file exists even though no media row was paired with it, so only a log
            // line is written.
            LogUtil2.i(TAG, "processGalleryRemainder, file2 exist");
        } else {
            // 原图不存在
            if (file2.mFileUploadStatus == 2
                    || file2.hasGlobalId()) {
                // A row with a global id is deleted in the cloud when it is not an image, is a
                // cshot, or has no thumbnail. Otherwise it goes to the recycle bin.
                if (file2.hasGlobalId()) {
                    if (!file2.isImage() || file2.isCshot() || !file2.hasThumb(context)) {
                        LogUtil2.d(TAG, "processGalleryRemainder, delete file2=" + file2.mOriginalData);
                        file2.mOperation = 2;
                        changedData.add(file2);
                        TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                            "CloudDelete", "3thdPartDelete", false);
                    } else {
                        file2.setRecycle(true);
                        // Operation 3 when the recycle database already holds the path, otherwise
                        // operation 4. In both cases the recycle path and recycle time are set.
                        if (RecycleDataSyncUtil.isFileInRecycle(context, file2.mOriginalData)) {
                            // 已经在回收站中
                            file2.mOperation = 3;
                            LogUtil2.i(TAG, "processGalleryRemainder, file2 already in recycle db.");
                        } else {
                            file2.mOperation = 4;
                        }
                        // The return value of makeRecycleData becomes the recycle file path.
                        file2.mData = ImageFile.makeRecycleData(context, file2);
                        file2.mDateRecycled = System.currentTimeMillis();
                        changedData.add(file2);
                        TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                            "PutIntoRecycle", "processGalleryRemainder", false);
                    }
                } else {
                    LogUtil2.i(TAG, "processGalleryRemainder, file has no gid");
                    // Uploaded but without a global id: a row without a file id is only removed
                    // locally, and one with a file id is marked for cloud delete.
                    if (TextUtils.isEmpty(file2.mFileid)) {
                        delRecords.add(file2);
                        TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                            "GalleryDbDelete", "processGalleryRemainder_1", false);
                    } else {
                        file2.mOperation = 2;
                        changedData.add(file2);
                        TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                            "CloudDelete", "3thdPartDelete", false);
                    }
                }
            } else {
                // Never uploaded and without a global id, so only the local row is removed.
                LogUtil2.i(TAG, "processGalleryRemainder, file not exist, delete item.");
                delRecords.add(file2);
                TraceLogger.getInstance(context).submitTraceRequest(file2.mOriginalData,
                    "GalleryDbDelete", "processGalleryRemainder_2", false);
            }
        }
    }

    /**
     * 查询云图库的数据
     */
    public List<ImageFile> getGalleryData(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads gallery rows as ImageFile type 2. A null or empty sortOrder falls back to a sort
        // string that also carries "LIMIT 0, 5000", so such calls read at most the first 5000 rows
        // in case-insensitive path order. Callers that pass their own sort order get no limit. It
        // returns null on a null cursor or a read error, and an empty list when no rows match.
        long startTime = System.currentTimeMillis();
        List<ImageFile> data = new ArrayList<>();
        Cursor cursor = GalleryProviderUtils.queryImages(context,
            uri, projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder)
                ? "_original_data COLLATE NOCASE LIMIT 0, 5000" : sortOrder);
        if (cursor == null) {
            LogUtil2.w(TAG, "getGalleryData, gallery cursor is null.");
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                data.add(new ImageFile(cursor, 2));
            }
            LogUtil2.i(TAG, "getGalleryData, galleryData.size=" + data.size());
        } catch (Exception e) {
            LogUtil2.e(TAG, "getGalleryData, e=" + e);
            return null;
        } finally {
            cursor.close();
        }
        LogUtil2.i(TAG, "getGalleryData, size=" + data.size() + "cost time=" + (System.currentTimeMillis() - startTime));
        return data;
    }

    /**
     * 查询回收站的数据
     */
    List<ImageFile> getRecycleData(Context context, String selection, String[] selectionArgs) {
        // The caller's selection is wrapped in parentheses after the media-type filter. Example
        // with DRM off: "media_type IN (1,3) AND (LOWER(original_data) > LOWER(?))". An OR inside
        // the caller's text therefore cannot bypass the filter. It returns null on a null cursor
        // or an exception.
        long startTime = System.currentTimeMillis();
        List<ImageFile> data = new ArrayList<>();
        //回收站查询时需要过滤drm文件
        Cursor cursor = RecycleDataSyncUtil.queryRecycleCursor(context,
            TextUtils.isEmpty(selection) ? (AppConfig.isDrmSupported
                ? "media_type IN (1,3) AND (is_drm is null OR is_drm <> 1)" : "media_type IN (1,3)")
                : (AppConfig.isDrmSupported
                ? "media_type IN (1,3) AND (is_drm is null OR is_drm <> 1) AND (" + selection + ")"
                : "media_type IN (1,3) AND (" + selection + ")"), selectionArgs);
        if (cursor == null) {
            LogUtil2.w(TAG, "getRecycleData, gallery cursor is null.");
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                ImageFile f = new ImageFile(cursor, 3);
                // Rows with an invalid original path are skipped, so they never enter the diff.
                if (f.isInvalidOriginalPath()) {
                    LogUtil2.d(TAG, "getRecycleData, invalid path = " + f.mOriginalData);
                    continue;
                }
                data.add(f);
            }
        } catch (Exception e) {
            LogUtil2.e(TAG, "getRecycleData, e=" + e);
            return null;
        } finally {
            cursor.close();
        }
        LogUtil2.i(TAG, "getRecycleData, size=" + data.size() + ", cost time=" + (System.currentTimeMillis() - startTime));
        return data;
    }

    /**
     * 查询MediaProvider的数据
     */
    public static List<ImageFile> getMediaData(Context context, String selection, String[] selectionArgs, int offset, int limit) {
        // Reads media rows with position = 0 as ImageFile type 1, sorted by _data. A limit of -1
        // means no LIMIT. Otherwise the sort string carries it, for example offset 0 and limit
        // 5000 give "_data LIMIT 0 , 5000". It returns null on a null cursor or an exception.
        long startTime = System.currentTimeMillis();
        List<ImageFile> data = new ArrayList<>();
        // The caller's selection is placed inside parentheses after this filter. syncDataFull
        // relies on that wrapping to build its paged condition.
        String where = "position = 0 ";
        if (!TextUtils.isEmpty(selection)) {
            where = "position = 0  AND (" + selection + ")";
        }
        String sortOrder = "_data";
        if (limit != -1) {
            sortOrder = "_data LIMIT " + offset + " , " + limit;
        }
        Cursor cursor = null;
        try {
            cursor = MediaDataSyncUtils.queryMediaFiles(context, null, where, selectionArgs, sortOrder);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                ImageFile file = new ImageFile(cursor, 1);
                if (file.isInvalidOriginalPath()) {
                    LogUtil2.i(TAG, "getMediaData, invalid path = " + file.mOriginalData);
                    continue;
                }
                data.add(file);
            }
        } catch (Exception e) {
            LogUtil2.e(TAG, "getMediaData, e=" + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil2.d(TAG, "getMediaData, size=" + data.size() + ", cost time=" + (System.currentTimeMillis() - startTime));
        return data;
    }

    /**
     * Sends syncType requests for items that have a file id, in batches sent once they exceed 100
     * entries. Items without a file id are skipped. A null or empty list does nothing.
     */
    private static void cancelFiles(List<ImageFile> data, int syncType) {
        if (data == null || data.isEmpty()) {
            return ;
        }
        LogUtil2.v(TAG, "doCancel, files size=" + data.size() + ", syncType=" + syncType);
        ArrayList<SyncFilesParams> params = new ArrayList<>();
        for (ImageFile file : data) {
            if (!TextUtils.isEmpty(file.mFileid)) {
                String filePath;
                if (file.isRecycle()) {
                    filePath = file.mData;
                } else {
                    filePath = file.mOriginalData;
                }
                SyncFilesParams param = new SyncFilesParams("album", syncType,
                    filePath, null, file.mSize, file.mFileid, 0, 0, 0, null, 0,
                    file.mMediaType, file.mMd5, file.mOrientation, file.mMimeType);
                params.add(param);
                if (params.size() > PROCESS_CANCEL_COUNT) {
                    AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", params);
                    params = new ArrayList<>();
                }
            }
        }

        if (params.size() > 0) {
            AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", params);
        }
    }

    /**
     * 清除没有上传数据或者md5的云图库记录
     */
    static void clearInvalidUploadItem(Context context) {
        // Deletes every gallery row that lacks stored upload data or an MD5, so the later diffs
        // never read such rows.
        int c = GalleryProviderUtils.deleteImages(context, null, "_upload_data IS NULL OR _md5 IS NULL", null);
        LogUtil2.d(TAG, "clearInvalidUploadItem, delete invalid count=" + c);
    }

    /**
     * Searches the media store for where each item now lives. It tries the same path, the same
     * display name, or a path ending in the display name. Items whose file moved are merged into
     * the found location and batch-inserted. Items with no match are returned for deletion
     * handling. It returns null for a null or empty list.
     */
    private List<ImageFile> findRealDeleteImage(Context context, List<ImageFile> data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        List<ImageFile> realDeleteData = new ArrayList<>();
        List<ImageFile> resultData = new ArrayList<>();
        String selection;
        List<String> selectionArgs = new ArrayList<>();
        for (ImageFile file : data) {
            StringBuilder sb = new StringBuilder();
            // The argument list is reused across items and must be cleared for each one.
            selectionArgs.clear();
            if (!TextUtils.isEmpty(file.mOriginalData)) {
                sb.append("_data=?");
                selectionArgs.add(file.mOriginalData);
            }
            // checkDisplayName runs before the name is tested, so the name used below comes after
            // that call.
            file.checkDisplayName();
            if (!TextUtils.isEmpty(file.mDisplayName)) {
                sb.append(" OR ").append("_display_name=?");
                selectionArgs.add(file.mDisplayName);
                sb.append(" OR ").append("_data LIKE ").append("?");
                selectionArgs.add("%" + file.mDisplayName);
            }
            // With neither a path nor a name, there is nothing to search for, and the item is
            // neither merged nor returned.
            if (sb.length() == 0) {
                continue;
            }
            selection = "position = 0 AND (" + sb.toString() + ")";

            String[] selectionArgArray = new String[selectionArgs.size()];
            selectionArgs.toArray(selectionArgArray);

            LogUtil2.d(TAG, "findRealDeleteImage, selection=" + selection);
            LogUtil2.d(TAG, "findRealDeleteImage, selection args = " + selectionArgs);
            List<ImageFile> imageFiles = new ArrayList<>();
            ImageFile realFile = null;
            Cursor cursor = null;
            try {
                // An exact path match stops the scan at once. Other rows whose display name
                // matches are collected as candidates.
                cursor = MediaDataSyncUtils.queryMediaFiles(context, null, selection, selectionArgArray, null);
                while (cursor != null && cursor.moveToNext()) {
                    ImageFile media = new ImageFile(cursor, 1);
                    LogUtil2.v(TAG, "findRealDeleteImage, media=" + media.mOriginalData);
                    if (media.mOriginalData.equalsIgnoreCase(file.mOriginalData)) {
                        // 路径相同
                        realFile = media;
                        break;
                    } else if (!TextUtils.isEmpty(media.mDisplayName)
                            && media.mDisplayName.equalsIgnoreCase(file.mDisplayName)) {
                        // 显示名称相同
                        imageFiles.add(media);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Candidates whose path already belongs to some gallery row are skipped. The first
            // remaining one becomes the real file. If no gallery row ends in the name at all, the
            // first candidate is used.
            if (realFile == null && !imageFiles.isEmpty() && !TextUtils.isEmpty(file.mDisplayName)) {
                // 如果存在路径但是显示名称是相同的，那么还需要查询云图库中其他路径
                long displayNameTime = System.currentTimeMillis();
                List<ImageFile> dupFiles = GalleryProviderUtils.queryImageFiles(context, null, null
                        , "_original_data LIKE ?"
                        , new String[] {"%" + file.mDisplayName}
                        , null);
                List<String> dupPaths = new ArrayList<>();
                if (!dupFiles.isEmpty()) {
                    for (ImageFile f : dupFiles) {
                        dupPaths.add(f.mOriginalData);
                    }

                    for (ImageFile f : imageFiles) {
                        if (!dupPaths.contains(f.mOriginalData)) {
                            realFile = f;
                            break;
                        }
                    }
                } else {
                    realFile = imageFiles.get(0);
                }
                LogUtil2.v(TAG, "findRealDeleteImage, display name cost time=" + (System.currentTimeMillis() - displayNameTime)
                    + ", resultFile = " + (realFile == null ? null : realFile.mOriginalData));
            }
            // Same path: only the download is cancelled, and the item is neither merged nor
            // returned. A different path: the item is merged into the found location.
            if (realFile != null) {
                // 取消图库下载操作
                // 需要合并相关内容
                if (realFile.mOriginalData.equalsIgnoreCase(file.mOriginalData)) {
                    cancelFile(file, 1);
                    LogUtil2.i(TAG, "findRealDeleteImage, same file.");
                } else {
                    cancelFile(file, 1);
                    // Original only when the found file's size equals the item's size.
                    file.setIsOriginalFile(realFile.mSize == file.mSize);
                    ImageFile realData = mergeFileInfo(context, realFile, file);
                    resultData.add(realData);
                }
            } else {
                // 需要删除图库数据
                realDeleteData.add(file);
            }
        }

        // Merged rows are inserted in one batch after every item has been searched.
        BatchInserter inserter = new BatchInserter(context.getContentResolver(), ImagesUris.imagesUri);
        for (ImageFile file : resultData) {
            try {
                inserter.add(file.makeValues(true));
            } catch (Throwable t) {
                LogUtil2.e("GalleryProviderUtils", "insertImages, t1=" + t);
            }
        }
        try {
            inserter.flush();
        } catch (Throwable t2) {
            LogUtil2.e("GalleryProviderUtils", "insertImages, t2=" + t2);
        }

        LogUtil2.i(TAG, "findRealDeleteImage, find " + resultData.size() + " items.");
        LogUtil2.i(TAG, "findRealDeleteImage, cost time=" + (System.currentTimeMillis() - startTime));

        return realDeleteData;
    }

    /**
     * Sends a single syncType request immediately for one item, choosing mData for recycled items
     * and the original path otherwise. Items without a file id are ignored.
     */
    private static void cancelFile(ImageFile item, int syncType) {

        ArrayList<SyncFilesParams> params = new ArrayList<>();
        if (!TextUtils.isEmpty(item.mFileid)) {
            String filePath;
            if (item.isRecycle()) {
                filePath = item.mData;
            } else {
                filePath = item.mOriginalData;
            }
            LogUtil2.v(TAG, "doCancel, filePath=" + filePath);
            SyncFilesParams param = new SyncFilesParams("album", syncType,
                filePath, null, item.mSize, item.mFileid, 0, 0, 0, null, 0,
                item.mMediaType, item.mMd5, item.mOrientation, item.mMimeType);
            params.add(param);
            AppComponentImpl.getInstance().getFileSyncManager().syncFiles("album", params);
        }
    }

    /**
     * Deletes delData's row by its current key first, before any field changes. It then moves
     * delData onto realData's location when the paths differ, ignoring case, and marks it
     * operation 3, downloaded and not recycled. It returns delData itself, not a copy.
     */
    private static ImageFile mergeFileInfo(Context context, ImageFile realData, ImageFile delData) {
        GalleryProviderUtils.deleteByKey(context, delData.makeKey());
        if (!delData.mOriginalData.equalsIgnoreCase(realData.mOriginalData)) {
            delData.mCshotId = realData.mCshotId;
            delData.mOriginalData = realData.mOriginalData;
            delData.mDisplayName = realData.mDisplayName;
            delData.mTitle = realData.mTitle;
            delData.mBucketId = realData.mBucketId;
            delData.mBucketDisplayName = realData.mBucketDisplayName;
        }
        // These three fields are set even when the paths already matched.
        delData.mOperation = 3;
        delData.mFileDownloadStatus = 2;
        delData.setRecycle(false);

        return delData;
    }

    /**
     * Only recycled rows are handled. When the original file is back, the row is restored. When
     * both the original and the recycle file are gone, the row is deleted in the cloud if it has a
     * global id, and locally otherwise. A row that is being put into the recycle bin is left
     * alone.
     */
    private void deleteOrResumeRecycle(Context context, ImageFile file, List<ImageFile> mergeData, List<ImageFile> delData) {
        if (!file.isRecycle()) {
            return;
        }
        File file1 = new File(file.mOriginalData);
        if (file1.exists()) {
            // 存在，需要恢复
            String md5 = CloudUtils.md5OfFile(file1);
            // A restored thumbnail is marked not original and gets a fresh last-usage time. A full
            // file is marked original.
            if (ImageFile.isThumb(context, file.mOriginalData, md5, null, file)) {
                file.mLatestFileUsageTime = System.currentTimeMillis();
                file.setIsOriginalFile(false);
            } else {
                file.setIsOriginalFile(true);
            }
            file.mOperation = 3;
            file.setRecycle(false);
            // Restoring resets the failure counter, so uploads of the restored file start from
            // zero.
            file.mFileFailedCount = 0;
            mergeData.add(file);

            LogUtil2.v(TAG, "deleteOrResumeRecycle, update " + file.mOriginalData);
        } else {
            // 回收站的文件也不存在了
            if (TextUtils.isEmpty(file.mData) || !new File(file.mData).exists()) {
                // When the recycle file still exists, none of this branch runs and the row stays
                // as it is.
                if (file.isOperationPutInRecycle()) {
                    LogUtil2.d(TAG, "deleteOrResumeRecycle, file put into recycle. " + file.mOriginalData);
                } else {
                    LogUtil2.i(TAG, "deleteOrResumeRecycle, delete " + file.mOriginalData
                        + ", global_id=" + file.mGlobalId);
                    if (file.hasGlobalId()) {
                        // Rows already at operation 2 are not queued again, and neither is their
                        // trace event.
                        if (file.mOperation != 2) {
                            file.mOperation = 2;
                            mergeData.add(file);
                            TraceLogger.getInstance(context).submitTraceRequest(file.mOriginalData,
                                "CloudDelete", "RecycleDelete", false);
                        }
                    } else {
                        // 新建项目，直接删除
                        delData.add(file);
                        // A row without a global id was never uploaded, so removing it locally is
                        // enough.
                        TraceLogger.getInstance(context).submitTraceRequest(file.mOriginalData,
                            "GalleryDbDelete", "deleteOrResumeRecycle", false);
                    }
                }
            }
        }
    }

    /**
     * True for rows being put into the recycle bin, for deleted videos and for deleted cshots.
     * When checkFileExist is set, it is also true for rows whose original and recycle files are
     * both missing. processInsertData uses this to decide which existing rows a new file may take
     * over.
     */
    private boolean shouldProcessDeletion(ImageFile item, boolean checkFileExist) {
        return item.isOperationPutInRecycle() || (item.isOperationDelete() && item.isVideo())
                || (item.isOperationDelete() && item.isCshot())
                || (checkFileExist && !item.originalExist(false) && !item.recycleExist(false));
    }

    /**
     * 删除云图库中的数据
     */
    private void processDeleteData(Context context, List<ImageFile> deleteData) {
        // Deletes gallery rows by _original_data, except where a file on disk still exists with
        // the same MD5. Those rows are kept and only counted. Errors in the loop are logged, and
        // the flush in finally still runs.
        if (deleteData == null || deleteData.isEmpty()) {
            LogUtil2.i(TAG, "processDeleteData, data is empty.");
            return ;
        }
        LogUtil2.i(TAG, "processDeleteData, data.size=" + deleteData.size());
        BatchDeleter delData = new BatchDeleter(context.getContentResolver(), ImagesUris.imagesUri, "_original_data");
        try {
            int existCount = 0;
            try {
                for (ImageFile file : deleteData) {
                    File file1 = new File(file.mOriginalData);
                    if (!file1.exists()) {
                        delData.add(file.mOriginalData);
                    } else {
                        // checkMd5 runs before the comparison so that file.mMd5 is filled in when
                        // compared.
                        file.checkMd5();
                        if (!CloudUtils.md5OfFile(file1).equals(file.mMd5)) {
                            delData.add(file.mOriginalData);
                        } else {
                            existCount++;
                        }
                    }
                }
                LogUtil2.i(TAG, "processDeleteData, file exist. count=" + existCount);
            } catch (Throwable t) {
                LogUtil2.e(TAG, "processDeleteData, t1=" + t);
            }
        } finally {
            try {
                delData.flush();
            } catch (Throwable t2) {
                LogUtil2.e(TAG, "processDeleteData, t2=" + t2);
            }
        }
    }

    /**
     * Stores thumbnail MD5, the file's modify time and the EXIF-thumbnail flag for one row by key.
     * checkThumbMd5 runs before the values are read from the file.
     */
    public static void updateThumbData(Context context, ImageFile file, boolean isExifThumb) {
        file.setIsExifThumb(isExifThumb);
        file.checkThumbMd5(context, isExifThumb);
        ContentValues cv = new ContentValues();
        cv.put("_thumb_md5", file.mThumbMd5);
        cv.put("_thumb_date_modified", file.mDateModify);
        cv.put("_is_exif_thumb", file.mIsExifThumb);
        LogUtil2.v(TAG, "updateThumbData, forceCheck=" + isExifThumb + ", file=" + file.mOriginalData);
        GalleryProviderUtils.updateImages(context, null, cv, "_key=?", new String[]{file.mKey});
    }

    /**
     * 更新云图库中的数据
     */
    private void processUpdateData(Context context, List<ImageFile> updateData) {
        // Writes each changed item by key. Items that shouldProcessDeletion selects first consult
        // the encryption service. If the item was deleted there, it gets operation 2. If it is
        // encrypted, it gets operation 6. Otherwise it is set aside. Set-aside items that
        // findRealDeleteImage cannot find in the media store end in the recycle bin, as operation
        // 4, or as cloud deletes, as operation 2.
        if (updateData != null && !updateData.isEmpty()) {
            LogUtil2.i(TAG, "processUpdateData, data.size=" + updateData.size());
            long startTime = System.currentTimeMillis();

            List<ImageFile> checkRecycle = new ArrayList<>();
            EncyptionInterface encryptionService = null;
            for (ImageFile file : updateData) {
                boolean deleteFile = false;
                ImageInfo encryptionInfo = null;
                try {
                    if (shouldProcessDeletion(file, false)) {
                        encryptionService = EncryptionInstance.getService();
                        encryptionInfo = ImageFile.getEncryptionFile(context, file, encryptionService);
                        // The row is written before EncryptionUtils.deleteImage runs, so the
                        // delete operation is recorded first.
                        if (encryptionInfo != null && encryptionInfo.isDelete()) {
                            file.mOperation = 2;
                            file.setRecycle(false);
                            TraceLogger.getInstance(context).submitTraceRequest(file.mOriginalData,
                                "CloudDelete", "EncryptionDelete", false);
                            deleteFile = true;
                        } else if (encryptionInfo != null && file.isEncryptionFile(encryptionInfo)) {
                            file.mOperation = 6;
                            file.setRecycle(false);
                        } else if (encryptionInfo != null || encryptionService != null) {
                            file.setRecycle(true);
                            // 需要检查
                            checkRecycle.add(file);
                            // These items are written later, after findRealDeleteImage decides
                            // whether they still exist elsewhere.
                            continue;
                        }
                        // 取消文件的下载
                        cancelFile(file, 1);
                        GalleryProviderUtils.updateByKey(context, file.makeValues(false), file.makeKey());
                        if (deleteFile) {
                            EncryptionUtils.deleteImage(context, encryptionInfo);
                        }
                    } else {
                        GalleryProviderUtils.updateByKey(context, file.makeValues(false), file.makeKey());
                    }
                } catch (Exception e) {
                    LogUtil2.e(TAG, "processUpdateData, e=" + e);
                }
            }

            List<ImageFile> recycleImages = findRealDeleteImage(context, checkRecycle);

            if (recycleImages != null && !recycleImages.isEmpty()) {
                LogUtil2.i(TAG, "processUpdateData, delete images=" + recycleImages.size());
                for (ImageFile img : recycleImages) {
                    // Non-images and cshots are deleted in the cloud. Other images are put into
                    // the recycle bin.
                    if (!img.isImage() || img.isCshot()) {
                        img.mOperation = 2;
                        TraceLogger.getInstance(context).submitTraceRequest(img.mOriginalData,
                            "CloudDelete", "3thdPartDelete", false);
                    } else {
                        img.mOperation = 4;
                        img.setRecycle(true);
                        TraceLogger.getInstance(context).submitTraceRequest(img.mOriginalData,
                            "PutIntoRecycle", "processUpdateData", false);
                    }
                    GalleryProviderUtils.updateByKey(context, img.makeValues(false), img.makeKey());
                }
            }
            DbBatchManager.getRecycleWriter().flush(context);

            LogUtil2.v(TAG, "processUpdateData, cost time=" + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Inserts items while reusing rows already in the database. An encrypted row (operation 6) or
     * a deletable row with the same MD5 or a matching thumbnail takes over the new file's path
     * instead of a new row being created. When checkEncryption is set, encrypted rows that no item
     * claimed are then rechecked. The operation 6 rows are queried even when insertData is empty.
     */
    private void processInsertData(Context context, List<ImageFile> insertData, boolean checkEncryption) {
        long startTime = System.currentTimeMillis();
        List<ImageFile> encryptionFileList = GalleryProviderUtils.queryImageFiles(context, null, null
            , "_operation=6", null, null);
        LogUtil2.i(TAG, "processInSertData, checkEncryption=" + checkEncryption + ", get encryption cost time=" + (System.currentTimeMillis() - startTime));
        if (insertData != null && !insertData.isEmpty()) {
            BatchInserter bi = new BatchInserter(context.getContentResolver(), ImagesUris.imagesUri);
            try {
                long insertTime = System.currentTimeMillis();
                LogUtil2.i(TAG, "processInSertData, size=" + insertData.size());
                for (ImageFile file : insertData) {
                    file.checkMd5();
                    boolean encryption = false;
                    boolean move = false;
                    // Each encrypted row can be claimed by at most one item, because it is removed
                    // from the list once claimed.
                    if (encryptionFileList != null && !encryptionFileList.isEmpty()) {
                        boolean isOriginal = false;
                        boolean isEncryption = false;
                        for (ImageFile encryptionFile : encryptionFileList) {
                            // The same MD5 keeps the encrypted row marked original. A thumbnail
                            // match marks it not original.
                            if (file.sameMD5(encryptionFile)) {
                                isEncryption = true;
                            } else if (ImageFile.isThumb(context, file, encryptionFile)) {
                                isEncryption = true;
                                isOriginal = true;
                            } else {
                                isOriginal = false;
                                isEncryption = false;
                            }
                            if (isEncryption) {
                                encryptionFile.setIsOriginalFile(!isOriginal);
                                cancelFile(file, 1);

                                // The encrypted row's old record is deleted, and the row takes the
                                // new file's path, name and bucket before being re-inserted.
                                mergeFileInfo(context, file, encryptionFile);

                                bi.add(encryptionFile.makeValues(true));
                                encryption = true;
                                encryptionFileList.remove(encryptionFile);
                                break;
                            }
                        }
                    }

                    if (!encryption) {
                        StringBuilder sb = new StringBuilder();
                        // The MD5 is inlined in double quotes. With a thumbnail id, the query
                        // becomes _md5="abc" OR _global_id=?.
                        sb.append("_md5=")
                            .append("\"" + file.mMd5 + "\"");

                        // The thumbnail global id comes from the field, or from the file's EXIF
                        // data when the field is empty.
                        String thumbFileId = file.mThumbGid;
                        if (TextUtils.isEmpty(thumbFileId)) {
                            thumbFileId = ExifUtils.getFileGlobalId(file.mOriginalData);
                        }

                        String[] args = null;
                        if (!TextUtils.isEmpty(thumbFileId)) {
                            sb.append(" OR ")
                                .append("_global_id=?");
                            args = new String[] {thumbFileId};
                        }
                        List<ImageFile> imageFiles = GalleryProviderUtils.queryImageFiles(context, null, null,
                            sb.toString(), args, null);

                        if (!imageFiles.isEmpty()) {
                            LogUtil2.v(TAG, "processInSertData, md5=" + file.mMd5
                                + ", thumbGid=" + thumbFileId);
                            // With a single match: a row at another path takes over the file if it
                            // is deletable. A row at the same path means the file already has a
                            // record, so nothing is inserted.
                            if (imageFiles.size() == 1) {
                                ImageFile imageFile = imageFiles.get(0);
                                if (!file.mOriginalData.equalsIgnoreCase(imageFile.mOriginalData)) {
                                    if (shouldProcessDeletion(imageFile, true)) {
                                        imageFile.setIsOriginalFile(!(ImageFile.isThumb(context, file, imageFile)));
                                        cancelFile(file, 1);

                                        mergeFileInfo(context, file, imageFile);
                                        bi.add(imageFile.makeValues(true));
                                        move = true;
                                    }
                                } else {
                                    move = true;
                                }
                            } else {
                                // With several matches, a row at the same path stops the search
                                // without inserting. Otherwise the first deletable row with the
                                // same MD5 takes over as original.
                                for (ImageFile imageFile : imageFiles) {
                                    if (!file.mOriginalData.equalsIgnoreCase(imageFile.mOriginalData)) {
                                        if (shouldProcessDeletion(imageFile, true)) {
                                            if (imageFile.sameMD5(file)) {
                                                imageFile.setIsOriginalFile(true);
                                                cancelFile(file, 1);
                                                mergeFileInfo(context, file, imageFile);
                                                bi.add(imageFile.makeValues(true));
                                                move = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        move = true;
                                        break;
                                    }
                                }

                                // Failing that, and only when a thumbnail id exists, the first
                                // deletable row of which this file is a thumbnail takes over,
                                // marked not original.
                                if (!move && !TextUtils.isEmpty(thumbFileId)) {
                                    for (ImageFile imageFile : imageFiles) {
                                        if (shouldProcessDeletion(imageFile, true)) {
                                            if (ImageFile.isThumb(context, file, imageFile)) {
                                                imageFile.setIsOriginalFile(false);
                                                cancelFile(file, 1);
                                                mergeFileInfo(context, file, imageFile);
                                                bi.add(imageFile.makeValues(true));
                                                move = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    LogUtil2.v(TAG, "processInSertData, Encryption=" + encryption + ", Move=" + move);
                    // A new row is added only when no encrypted or existing row took over the
                    // file.
                    if (!(encryption || move)) {
                        bi.add(file.makeValues(true));
                    }
                }
                LogUtil2.v(TAG, "processInSertData, insert file cost time=" + (System.currentTimeMillis() - insertTime));
            } catch (Throwable t) {
                LogUtil2.e(TAG, "processInSertData, t1=" + t);
            } finally {
                try {
                    // The flush runs in finally, so rows added before an error are still written.
                    bi.flush();
                } catch (Throwable t2) {
                    LogUtil2.e(TAG, "processInSertData, t2=" + t2);
                }
            }
        }

        // Only encrypted rows that were not claimed above are checked against the encryption
        // service.
        if (checkEncryption && encryptionFileList != null && !encryptionFileList.isEmpty()) {
            processEncryptionItems(context, encryptionFileList);
        }
        LogUtil2.v(TAG, "processInSertData, all cost time="
            + (System.currentTimeMillis() - startTime));
    }

    /**
     * Rechecks encrypted rows with the encryption service. Rows deleted there become cloud
     * deletes. An encrypted file whose row points at another existing path becomes visible there.
     * A row whose original exists becomes visible again. The rest go to findRealDeleteImage and
     * end in the recycle bin or as cloud deletes.
     */
    private void processEncryptionItems(Context context, List<ImageFile> encryptionFileList) {
        long startTime = System.currentTimeMillis();
        LogUtil2.i(TAG, "processEncryptionItems, encryptionFileList=" + encryptionFileList.size());
        List<ImageFile> restEncryptList = new ArrayList<>();
        for (ImageFile file : encryptionFileList) {
            file.checkMd5();
            boolean updateFile = false;
            boolean deleteFile = false;
            // The service is fetched again for every row.
            EncyptionInterface encryptionService = EncryptionInstance.getService();
            ImageInfo encryptionInfo = ImageFile.getEncryptionFile(context, file, encryptionService);
            if (encryptionInfo != null && encryptionInfo.isDelete()) {
                file.mOperation = 2;
                file.setRecycle(false);
                TraceLogger.getInstance(context).submitTraceRequest(file.mOriginalData,
                    "CloudDelete", "EncryptionDelete", false);
                updateFile = true;
                deleteFile = true;
            } else if (encryptionInfo != null && file.isEncryptionFile(encryptionInfo)) {
                // When the encryption record's path equals the row's path, the row is left
                // unchanged.
                if (!file.mOriginalData.equalsIgnoreCase(encryptionInfo.getPath())) {
                    File originalFile = new File(file.mOriginalData);
                    if (originalFile.exists()) {
                        updateFile = true;
                        LogUtil2.i(TAG, "processEncryptionItems, mutil path=" + file.mOriginalData);
                        file.setRecycle(false);
                        // Original when the file on disk has exactly the stored size.
                        file.setIsOriginalFile(file.mSize == originalFile.length());
                        file.mOperation = 3;
                    }
                }
            } else if (encryptionInfo != null || encryptionService != null) {
                if (file.originalExist(false)) {
                    // 文件存在则更新为有效文件
                    file.mOperation = 3;
                    file.setIsOriginalFile(!ImageFile.isThumb(context, file.mOriginalData, file));
                    file.setRecycle(false);
                    updateFile = true;
                } else {
                    // The original is missing, so the row is kept for the media-store search
                    // below.
                    restEncryptList.add(file);
                }
            }
            // The row is written before the encrypted image is deleted.
            if (updateFile) {
                GalleryProviderUtils.updateByKey(context, file.makeValues(false), file.makeKey());
            }
            if (deleteFile) {
                EncryptionUtils.deleteImage(context, encryptionInfo);
            }
        }

        LogUtil2.i(TAG, "processEncryptionItems, rest list size =" + restEncryptList.size());
        List<ImageFile> real = findRealDeleteImage(context, restEncryptList);
        if (real != null && !real.isEmpty()) {
            LogUtil2.i(TAG, "processEncryptionItems, put " + real.size() + " items in recycle.");
            for (ImageFile img : real) {
                // Same outcome rule as in processUpdateData: non-images and cshots are deleted in
                // the cloud, and other images go to the recycle bin.
                if (!img.isImage() || img.isCshot()) {
                    img.mOperation = 2;
                    TraceLogger.getInstance(context).submitTraceRequest(img.mOriginalData,
                        "CloudDelete", "3thdPartDelete", false);
                } else {
                    img.mOperation = 4;
                    img.setRecycle(true);
                    TraceLogger.getInstance(context).submitTraceRequest(img.mOriginalData,
                        "PutIntoRecycle", "processEncryptionItems", false);
                }
                GalleryProviderUtils.updateByKey(context, img.makeValues(false), img.makeKey());
            }
        }
        DbBatchManager.getRecycleWriter().flush(context);
        LogUtil2.v(TAG, "processEncryptionItems, history data cost time="
            + (System.currentTimeMillis() - startTime));
    }

    /**
     * Gives targetFile the cloud identity of linkFile: file id, global id and upload data. It also
     * marks targetFile uploaded, downloaded and operation 3. Both stored rows are deleted, and
     * only the target is queued for the caller to re-insert.
     */
    private void linkFileIds(Context context, List<ImageFile> links, ImageFile linkFile, ImageFile targetFile) {
        targetFile.mFileUploadStatus = 2;
        targetFile.mFileDownloadStatus = 2;
        targetFile.mFileid = linkFile.mFileid;
        targetFile.mGlobalId = linkFile.mGlobalId;
        targetFile.mOperation = 3;
        targetFile.mUploadData = linkFile.makeUploadData();
        targetFile.setIsOriginalFile(linkFile.isOriginalFile());
        links.add(targetFile);
        GalleryProviderUtils.deleteByKey(context, linkFile.mKey);
        GalleryProviderUtils.deleteByKey(context, targetFile.mKey);
    }

    /**
     * The stored time is in seconds, because it is saved as milliseconds / 1000, so it is
     * multiplied by 1000 before being compared with the clock. A missing value, or one ahead of
     * the clock, forces a full scan including media. Otherwise isRecycle chooses a full scan, and
     * enableEncryption set to true skips the media phase; without isRecycle, an incremental scan
     * runs.
     */
    public synchronized void syncData(Context context, String[] filterPaths, boolean isRecycle, boolean enableEncryption) {
        long lastAddedTime = PrefUtils.getLastSyncAddedTime(context);
        LogUtil2.i(TAG, "syncData, start. lastAddedTime=" + lastAddedTime);
        if (lastAddedTime <= 0 || lastAddedTime * 1000 > System.currentTimeMillis()) {
            syncDataFull(context, false);
        } else {
            if (isRecycle) {
                syncDataFull(context, enableEncryption);
            } else{
                syncDataIncr(context, filterPaths, lastAddedTime);
            }
        }
        TraceLogger.getInstance(context).requestFlush();
    }

    /**
     * Runs in order: clean invalid rows, compare recycle pages with gallery rows, then compare
     * media pages with gallery rows unless isFullMode is true. After that it saves the sync time,
     * clears encryption data every 30 days, and finally cancels downloads of rows marked for cloud
     * delete. Logging out stops either page loop.
     */
    private void syncDataFull(Context context, boolean isFullMode) {
        LogUtil2.i(TAG, "syncDataFull, onlyRecycle=" + isFullMode);
        long totalTime = System.currentTimeMillis();
        TraceLogger.getInstance(context).submitAssetInfo("syncDataFullStart");

        // Rows without upload data or MD5 are removed before any diff reads gallery rows.
        clearInvalidUploadItem(context);

        //扫描全量snapshot数据，与图库ImageData比较
        LogUtil2.d(TAG, "syncDataRecycle, start.");
        // Page size for the media query. Recycle pages use getRecycleData, which passes no limit.
        int sizeBatch = 5000;
        List<ImageFile> fileList = null;
        String selection = null;
        String[] selectionArgs = null;
        String lastStart = null;
        String lastEnd = null;
        long startNow = System.currentTimeMillis();
        do {
            // After the first page, only recycle rows past the last processed path are read.
            if (!TextUtils.isEmpty(lastStart)) {
                fileList = getRecycleData(context, "LOWER(original_data) > LOWER(?)", new String[]{lastStart});
            } else {
                fileList = getRecycleData(context, null, null);
            }
            if (fileList == null) {
                LogUtil2.e(TAG, "syncDataRecycle, error!");
                break;
            }
            // A logged-out account stops the recycle phase, and the method goes on to the later
            // phases.
            if (!AccountUtils.isLogin(context)) {
                LogUtil2.w(TAG, "syncDataRecycle, account log out.");
                break;
            }
            // The upper bound is the last path of this page, or the previous bound when the page
            // is empty.
            String limitEnd = lastEnd;
            if (fileList.size() > 0) {
                if (fileList.get(fileList.size() - 1) != null) {
                    limitEnd = fileList.get(fileList.size() - 1).mOriginalData;
                }
            }
            LogUtil2.d(TAG, "doDiffGalleryRecycle, start.");
            // Gallery rows are read only within the window (lastStart, limitEnd], ignoring case,
            // in the same order as the comparison.
            if (fileList.size() > 0) {
                selection = null;
                selectionArgs = null;
                List<String> args = new ArrayList<>();
                if (!TextUtils.isEmpty(lastStart)) {
                    selection = "LOWER (_original_data) > LOWER(?)";
                    args.add(lastStart);
                }
                if (!TextUtils.isEmpty(limitEnd)) {
                    if (TextUtils.isEmpty(selection)) {
                        selection = COMPARE_FORMAT_DATA_LESS;
                    } else {
                        selection += " AND " + COMPARE_FORMAT_DATA_LESS;
                    }
                    args.add(limitEnd);
                }
                selectionArgs = new String[args.size()];
                args.toArray(selectionArgs);
                // Passing an explicit sort order here means the default 5000-row limit of
                // getGalleryData does not apply to this window.
                List<ImageFile> galleryData = getGalleryData(context, null, null, selection,
                       selectionArgs, "_original_data COLLATE NOCASE ");
                if (galleryData == null) {
                    LogUtil2.e(TAG, "doDiffGalleryRecycle, end, galleryData failed.");
                } else {
                    diffRecycleGallery(context, fileList, galleryData);
                    LogUtil2.i(TAG, "doDiffGalleryRecycle, end. 1");
                }
            } else {
                // 回收站该页无数据，按云图库分页比较
                List<String> params = new ArrayList<>();
                // With an empty recycle page, the recycled gallery rows left past lastStart
                // (operation below 20) are walked against the empty list. They are read in chunks
                // of at most 5000 under the default limit, and each chunk advances startTime to
                // its last path.
                String startTime = lastStart;
                while (true) {
                    params.clear();
                    selection = "_recycle_status=1 AND _operation<20";
                    if (!TextUtils.isEmpty(startTime)) {
                        selection += " AND " + COMPARE_FORMAT_DATA;
                        params.add(startTime);
                    }
                    selectionArgs = new String[params.size()];
                    params.toArray(selectionArgs);
                    List<ImageFile> galleryData = getGalleryData(context, null, null,
                        selection, selectionArgs, null);
                    if (galleryData == null)  {
                        LogUtil2.e(TAG, "doDiffGalleryRecycle, end, galleryData failed.");
                        break;
                    } else if (galleryData.size() > 0) {
                        diffRecycleGallery(context, fileList, galleryData);
                        startTime = galleryData.get(galleryData.size() - 1).mOriginalData;
                    }
                    if (galleryData.size() <= 0) {
                        LogUtil2.i(TAG, "doDiffGalleryRecycle, end. 2");
                        break;
                    }
                }
            }
            // The next page starts after this page's last path. An empty page keeps the previous
            // start.
            if (!TextUtils.isEmpty(limitEnd)) {
                lastStart = limitEnd;
            }
            lastEnd = limitEnd;
            LogUtil2.i(TAG, "syncDataRecycle, limitEnd=" + limitEnd + ", size=" + fileList.size());
        } while (fileList.size() > 0);
        // The recycle loop ends after the first empty page has had its tail pass, or at a break.
        LogUtil2.i(TAG, "syncDataRecycle, end. cost time="
            + (System.currentTimeMillis() - startNow));

        //扫描全量Mediaprovider数据，与图库Gallery比较
        if (!isFullMode) {
            // The media phase repeats the windowed walk with media rows and non-recycled gallery
            // rows.
            LogUtil2.d(TAG, "syncDataMedia, start.");
            long mediaTime = System.currentTimeMillis();
            List<ImageFile> mediaData;
            selection = null;
            selectionArgs = null;
            lastStart = null;
            lastEnd = null;
            do {
                selection = null;
                selectionArgs = null;
                List<String> data = new ArrayList<>();
                if (TextUtils.isEmpty(lastStart)) {
                    selection = "cshot_id != 0 OR media_type=3 OR media_type=1";
                } else {
                    // The inner ") AND (" closes and reopens the wrapper that getMediaData adds.
                    // The result is: position = 0  AND (cshot_id != 0 OR media_type=3 OR
                    // media_type=1) AND (LOWER(_data) > LOWER(?)).
                    selection = "cshot_id != 0 OR media_type=3 OR media_type=1"
                        + ") AND (LOWER(" + "_data" + ") > LOWER(?)";
                    data.add(lastStart);
                }
                selectionArgs = new String[data.size()];
                data.toArray(selectionArgs);
                // At most 5000 media rows per page, sorted by _data.
                mediaData = getMediaData(context, selection, selectionArgs, 0, sizeBatch);

                if (mediaData == null) {
                    LogUtil2.w(TAG, "syncDataMedia, error!");
                    break;
                }

                if (!AccountUtils.isLogin(context)) {
                    LogUtil2.w(TAG, "syncDataMedia, account log out.");
                    break;
                }

                // lastEnd moves only on a non-empty page, so an empty page keeps the previous
                // bound.
                if (mediaData.size() > 0 && mediaData.get(mediaData.size() - 1) != null) {
                    lastEnd = mediaData.get(mediaData.size() - 1).mOriginalData;
                }
                String limitEnd = lastEnd;

                LogUtil2.i(TAG, "doDiffMediaGallery, start.");
                String[] val = null;
                if (mediaData.size() > 0) {
                    selection = null;
                    selectionArgs = null;
                    List<String> params = new ArrayList<>();
                    if (!TextUtils.isEmpty(lastStart)) {
                        selection = COMPARE_FORMAT_DATA;
                        params.add(lastStart);
                    }
                    if (!TextUtils.isEmpty(limitEnd)) {
                        if (TextUtils.isEmpty(selection)) {
                            selection = COMPARE_FORMAT_DATA_LESS;
                        } else {
                            selection += " AND " + COMPARE_FORMAT_DATA_LESS;
                        }
                        params.add(limitEnd);
                    }
                    val = new String[params.size()];
                    params.toArray(val);
                    // 加上一个结束边界条件
                    List<ImageFile> galleryData = getGalleryData(context, null, null, selection,
                           val, "_original_data COLLATE NOCASE ");
                    if (galleryData == null) {
                        LogUtil2.e(TAG, "doDiffMediaGallery, galleryData failed. 1");
                    } else {
                        diffMediaGallery(context, mediaData, galleryData);
                        LogUtil2.i(TAG, "doDiffMediaGallery, end. 1");
                    }
                } else {
                    // 该页无数据，说明当前完全遍历
                    List<String> params = new ArrayList<>();
                    String startTime = lastStart;
                    while (true) {
                        params.clear();
                        // After the last media page, non-recycled gallery rows past lastStart have
                        // no media counterpart and are walked in chunks against the empty page.
                        selection = "_recycle_status=0 AND _operation<20";
                        if (!TextUtils.isEmpty(startTime)) {
                            selection += " AND " + COMPARE_FORMAT_DATA;
                            params.add(startTime);
                        }
                        selectionArgs = new String[params.size()];
                        params.toArray(selectionArgs);
                        // 需要检查全量数据
                        List<ImageFile> galleryData = getGalleryData(context, null, null,
                           selection, selectionArgs, null);
                        if (galleryData == null) {
                            LogUtil2.e(TAG, "doDiffMediaGallery, galleryData failed. 2");
                            break;
                        } else if (galleryData.size() > 0) {
                            diffMediaGallery(context, mediaData, galleryData);
                            startTime = galleryData.get(galleryData.size() - 1).mOriginalData;
                        }
                        if (galleryData.size() <= 0) {
                            LogUtil2.i(TAG, "doDiffMediaGallery, end. 2");
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(limitEnd)) {
                    lastStart = limitEnd;
                }
                lastEnd = limitEnd;
                LogUtil2.i(TAG, "syncDataMedia, limitEnd="
                    + limitEnd + ", size=" + mediaData.size());
                // Sleeps 500 ms after each non-empty page. An interruption is only printed, and
                // the loop continues.
                if (mediaData.size() > 0) {
                    // 每处理一页后暂停一下
                    try {
                        Thread.sleep(SYNC_INTERNAL_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (mediaData.size() > 0);
            LogUtil2.i(TAG, "syncDataMedia, end. cost time=" + (System.currentTimeMillis() - mediaTime));
            // Saved in seconds, which is how syncData and syncDataIncr read it back.
            PrefUtils.setLastSyncAddedTime(context, System.currentTimeMillis() / 1000);

            // The first run only records the time. Later runs call deleteDeleted once more than
            // 2,592,000,000 ms have passed, and then reset the time.
            long lastTime = PrefUtils.getGalleryLastClearEncryptionTime(context, 0L);
            long now = System.currentTimeMillis();
            if (lastTime == 0L) {
                PrefUtils.setGalleryLastClearEncryptionTime(context, now);
            } else {
                if (now - lastTime > CLEAR_ENCRYPTION_TIME) {
                    EncryptionUtils.deleteDeleted(context);
                    PrefUtils.setGalleryLastClearEncryptionTime(context, now);
                }
            }
        }

        // Rows marked for cloud delete (operation 2) that have a global id and are still
        // downloading have their downloads cancelled with syncType 1. This runs in both full
        // modes.
        selection = "_file_download_status=1 AND _global_id IS NOT NULL AND _operation=2";
        Cursor c = GalleryProviderUtils.queryImages(context, null, null, selection, null, null);
        try {
            if (c != null && c.getCount() > 0) {
                List<ImageFile> data = new ArrayList<>();
                while (c.moveToNext()) {
                    ImageFile file = new ImageFile(c, 2);
                    data.add(file);
                    LogUtil2.v(TAG, "processCancelUploading, cancel downloding file=" + file.makeKey());
                }
                cancelFiles(data, 1);
            } else {
                LogUtil2.i(TAG, "processCancelUploading, cancel needless.");
            }
        } catch (Exception e) {
            LogUtil2.e(TAG, "processCancelUploading, e=" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        TraceLogger.getInstance(context).submitAssetInfo("syncDataFullEnd");
        LogUtil2.i(TAG, "syncDataFull, sync cost time=" + (System.currentTimeMillis() - totalTime));
    }

    /**
     * Scans only media rows added since the last stored time and reconciles each existing,
     * non-empty file with the gallery row at its path. Missing rows are inserted, conflicting
     * files are renamed and inserted, and cshot rows with no files left are taken over. Inserts
     * run without the encryption check, and the stored time is set to this run's start.
     */
    private void syncDataIncr(Context context, String[] filterPaths, long lastAddedTime) {
        long now = System.currentTimeMillis();
        // The default directories are passed to both filter builders below as the deleteDirs
        // argument.
        ArrayList<String> deleteDirs = GalleryFileUtil.withDefaultDirs(context, null);
        List<Integer> galleryId = new ArrayList<>();
        // Image bucket ids are built only when no filter paths are given. Otherwise galleryId
        // stays empty, and the image clause lists no buckets.
        if (filterPaths == null || filterPaths.length <= 0) {
            galleryId = GalleryFileUtil.buildFilterIds(context, GalleryFileUtil.getFilterDirs(context, 10), deleteDirs, 3);
        }
        List<Integer> snapshotId = GalleryFileUtil.buildFilterIds(context, GalleryFileUtil.getFilterDirs(context, 20), deleteDirs, 4);
        List<ImageFile> mediaList = null;
        StringBuilder select = new StringBuilder();
        // Example with snapshot ids [7] and no gallery ids: cshot_id != 0 OR (media_type=3 AND
        // bucket_id IN (7)) OR (media_type=1 AND bucket_id IN ()).
        select.append("cshot_id != 0");
        select.append(" OR ").append("(");
        select.append("media_type=3");
        select.append(" AND bucket_id IN (");
        for (Integer bucketId : snapshotId) {
            select.append(bucketId.intValue()).append(",");
        }
        if (select.lastIndexOf(",") == select.length() - 1) {
            select.deleteCharAt(select.length() - 1);
        }
        select.append("))");
        select.append(" OR ").append("(");
        select.append("media_type=1");
        select.append(" AND bucket_id IN (");
        for (Integer bucketId : galleryId) {
            select.append(bucketId.intValue()).append(",");
        }
        if (select.lastIndexOf(",") == select.length() - 1) {
            select.deleteCharAt(select.length() - 1);
        }
        select.append("))");

        StringBuilder condition = new StringBuilder();
        // Three seconds are subtracted, so items added up to 3 s before the stored time are read
        // again. For example, a stored 1000 gives date_added >= 997.
        condition.append("date_added >= ")
            .append(lastAddedTime - 3).append(" AND (").append(select).append(")");
        // A limit of -1 reads every matching media row, with no LIMIT.
        mediaList = getMediaData(context, condition.toString(), null, 0, -1);
        if (mediaList == null || mediaList.isEmpty()) {
            LogUtil2.i(TAG, "syncDataIncr, mediaData failed.");
            return;
        }
        LogUtil2.i(TAG, "syncDataIncr, media size=" + mediaList.size());
        List<ImageFile> resultList = new ArrayList<>();
        ImageFile file2 = null;
        for (ImageFile f : mediaList) {
            File file = new File(f.mOriginalData);
            // Files that are missing or zero-length are skipped before any gallery lookup.
            if (!file.exists() || file.length() == 0) {
                continue;
            }
            f.mOperation = 1;
            LogUtil2.v(TAG, "syncDataIncr, path=" + f.mOriginalData);
            try {
                file2 = GalleryProviderUtils.queryImageFile(context, "_original_data=?"
                    , new String[]{f.mOriginalData});
                // No gallery row at this path: buckets in the excluded list are skipped. Otherwise
                // the file may replace a cshot row with the same EXIF global id.
                if (file2 == null) {
                    if (GalleryProviderUtils.isInBucketList(context, String.valueOf(f.mBucketId))) {
                        // 不需要扫描的文件夹，不需要插入数据
                        continue;
                    }
                    String globalId = ExifUtils.getFileGlobalId(f.mOriginalData);
                    if (!TextUtils.isEmpty(globalId)) {
                        ImageFile tmp = GalleryProviderUtils.queryImageFile(context, "_global_id=?",
                            new String[]{globalId});
                        // A cshot row whose files no longer exist takes over this path, and is
                        // original when the sizes match.
                        if (tmp != null && tmp.isCshot() && !tmp.exist(false)) {
                            // 说明这种场景，已经删除了原图和回收站图像，但是云图库图像还存在，那么需要替换
                            tmp.setIsOriginalFile(file.length() == tmp.mSize);
                            cancelFile(f, 1);
                            tmp = mergeFileInfo(context, f, tmp);
                            resultList.add(tmp);
                            continue;
                        }
                    }
                    resultList.add(f);
                } else {
                    // A gallery row at this path, with a different modify time, date taken and
                    // MD5, and not a thumbnail: the media file is renamed and inserted as new.
                    // Both the old and the new path go to the recycle writer.
                    if (!f.sameModifyTime(file2) && !f.sameDateTaken(file2) && !f.sameMD5(file2)
                            && !ImageFile.isThumb(context, f, file2)) {
                        LogUtil2.v(TAG, "syncDataIncr, rename.");
                        DbBatchManager.getRecycleWriter().add(context, f.mOriginalData);
                        if (f.rename()) {
                            if (!GalleryProviderUtils.isInBucketList(context, String.valueOf(f.mBucketId))) {
                                resultList.add(f);
                                // 文件重命名之后通知下mediaprovider
                                DbBatchManager.getRecycleWriter().add(context, f.mOriginalData);
                            }
                        } else {
                            LogUtil2.e(TAG, "syncDataIncr, rename failure.");
                        }
                        continue;
                    }
                    // A recycled, non-download gallery row whose recycle file exists while a file
                    // is present at the path: the media file is renamed and inserted as operation
                    // 1.
                    if (!file2.isDownloadOperation() && file2.isRecycle()) {
                        if (file2.recycleExist(false) && f.originalExist(true)) {
                            f.checkMd5();
                            DbBatchManager.getRecycleWriter().add(context, f.mOriginalData);
                            if (f.rename()) {
                                f.mOperation = 1;
                                resultList.add(f);
                                // 文件重命名之后通知下mediaprovider
                                DbBatchManager.getRecycleWriter().add(context, f.mOriginalData);
                                LogUtil2.v(TAG, "syncDataIncr, rename to " + f.mOriginalData);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil2.e(TAG, "syncDataIncr, insertImages error=" + e);
            }
        }
        // All collected items are inserted without the encryption check, and the recycle writer is
        // then flushed.
        processInsertData(context, resultList, false);
        DbBatchManager.getRecycleWriter().flush(context);

        // Stores this run's start time in seconds, so items added while the scan ran fall inside
        // the next window.
        PrefUtils.setLastSyncAddedTime(context, now / 1000);
        LogUtil2.i(TAG, "syncDataIncr, added count=" + resultList.size()
            + ", cost time=" + (System.currentTimeMillis() - now));
    }
}
