/*
 * Keeps the recycle bin content provider, reached through RECYCLE_URI, in step with downloaded
 * sync data and answers lookups against it. The download paths insert, update or delete recycle
 * rows matched on original_data. They then update or delete the matching gallery row by ImageFile
 * key, setting _operation to 0 on updates. Query helpers return a null cursor, a null URI or -1
 * instead of throwing, so callers must check for those. Most provider failures are logged and
 * skipped, so work continues after a single failed call.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import text.LogHelper;

public class RecycleDataSyncUtil {
    /**
     * Every method here reads or writes this one provider table; rows are matched on
     * original_data, and _data is the path checked on disk to confirm the recycled file is still
     * present.
     */
    public static final Uri RECYCLE_URI = Uri.parse("content://com.oppo.gallery3d.recycleprovider/internalfiles");

    /**
     * Returns rows matching the selection, sorted case-insensitively by original_data and capped
     * at 5000 rows by the LIMIT carried in the sort string. Returns null if the query throws; the
     * caller owns closing the cursor.
     */
    public static Cursor queryRecycleCursor(Context context, String selection, String[] selectionArgs) {
        Cursor cursor;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(RECYCLE_URI, null, selection, selectionArgs, "original_data COLLATE NOCASE LIMIT 0, 5000");
        } catch (Exception e) {
            LogHelper.logError("queryCursor, e=", e, "GalleryRecycleDataSyncUtil");
            cursor = null;
        }
        return cursor;
    }

    /**
     * Removes from the given list, in place, every original path whose recycle row points at a
     * _data file that still exists on disk, and returns that same list. Paths whose recycled file
     * is missing stay in the list. The IN clause gets one placeholder per entry, bound to the
     * entries themselves. On a query error the list comes back with whatever removals were already
     * made.
     */
    public static List<String> removeExistingInRecycle(Context context, List<String> list) {
        Cursor cursor = null;
        StringBuilder buildInClause = MediaDataSyncUtils.buildInClause(list.size(), "original_data");
        String[] selectionArgs = new String[list.size()];
        list.toArray(selectionArgs);
        String[] projection = new String[]{"original_data", "_data"};
        try {
            cursor = queryRecycle(context, projection, buildInClause.toString(), selectionArgs, null);
            if (cursor != null) {
                int originalDataIndex = cursor.getColumnIndex("original_data");
                int dataIndex = cursor.getColumnIndex("_data");
                while (cursor.moveToNext()) {
                    String string = cursor.getString(dataIndex);
                    if (!TextUtils.isEmpty(string) && new File(string).exists()) {
                        list.remove(cursor.getString(originalDataIndex));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryRecycleDataSyncUtil", "isFileInRecycleDB, e=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Writes a batch of downloaded recycled files: one bulkInsert of recycle rows, then gallery
     * row updates by key. A single file goes through syncDownloadRecycle instead; a null or empty
     * list does nothing.
     */
    public static void syncDownloadRecycleBatch(Context context, List<ImageFile> list) {
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            boolean successful = true;
            if (size == 1) {
                syncDownloadRecycle(context, list.get(0));
                return;
            }
            LogUtil2.debug("GalleryRecycleDataSyncUtil", "syncDownloadRecycle, process count=" + list.size());
            // One timestamp is taken for the whole batch, so every file without a recycle date
            // gets the same value.
            long currentTimeMillis = System.currentTimeMillis();
            ContentValues[] contentValuesArr = new ContentValues[list.size()];
            Map<String, ContentValues> hashMap = new HashMap<>();
            int index = 0;
            for (ImageFile imageFile : list) {
                ContentValues contentValues;
                if (imageFile.mDateRecycled == 0) {
                    imageFile.mDateRecycled = currentTimeMillis;
                }
                contentValuesArr[index++] = imageFile.makeGalleryRecycleValues(false);
                contentValues = new ContentValues();
                contentValues.put("_operation", Integer.valueOf(0));
                contentValues.put("_data", imageFile.mData);
                contentValues.put("_is_original_file", Integer.valueOf(imageFile.isOriginalFile() ? 1 : 0));
                // Keyed by makeKey, so files sharing a key collapse to one update, the last one
                // winning; the insert array above still holds every file.
                hashMap.put(imageFile.makeKey(), contentValues);
            }
            try {
                ContentResolver contentResolver = context.getContentResolver();
                try {
                    // A failed bulk insert is only logged; the gallery updates below still run.
                    contentResolver.bulkInsert(RECYCLE_URI, contentValuesArr);
                } catch (Exception e) {
                    LogUtil2.error("GalleryRecycleDataSyncUtil", "bulkeInsert, e = " + e);
                }
            } catch (Exception e) {
                LogHelper.logError("syncDownloadRecycle, e=", e, "GalleryRecycleDataSyncUtil");
            }
            Uri uri = ImagesUris.imagesUri;
            int updatedCount = 0;
            if (!hashMap.isEmpty()) {
                ArrayList operations = new ArrayList();
                int pendingCount = 0;
                for (Map.Entry<String, ContentValues> entry : hashMap.entrySet()) {
                    int nextPendingCount = pendingCount + 1;
                    ContentProviderOperation.Builder newUpdate = ContentProviderOperation.newUpdate(uri);
                    newUpdate.withValues(entry.getValue());
                    newUpdate.withSelection("_key" + "=?", new String[]{entry.getKey()});
                    operations.add(newUpdate.build());
                    // Operations are sent in groups of 400. Example: 1000 distinct keys give
                    // applyBatch calls of 400, 400 and 200, the last from the leftover check after
                    // the loop.
                    if (nextPendingCount >= 400) {
                        try {
                            updatedCount += context.getContentResolver().applyBatch("ocloudgallery", operations).length;
                        } catch (Exception e) {
                            LogHelper.logError("applyBatchUpdate, e=", e, "GalleryProviderUtils");
                        }
                        // The list is cleared because it is reused for the next group; a failed
                        // group is dropped, not retried.
                        operations.clear();
                        nextPendingCount = 0;
                    }
                    pendingCount = nextPendingCount;
                }
                if (pendingCount > 0) {
                    try {
                        updatedCount += context.getContentResolver().applyBatch("ocloudgallery", operations).length;
                    } catch (Exception e) {
                        LogHelper.logError("applyBatchUpdate, e=", e, "GalleryProviderUtils");
                    }
                }
                LogUtil2.debug("GalleryProviderUtils", "applyBatchUpdate, result=" + updatedCount + ", size=" + hashMap.size());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("applyBatchUpdate, refactor_db_batch result=");
                stringBuilder.append(updatedCount);
                stringBuilder.append(", sucessful = ");
                // Success means one result per distinct key; it only affects the log line.
                if (updatedCount != hashMap.size()) {
                    successful = false;
                }
                stringBuilder.append(successful);
                LogUtil2.info("GalleryProviderUtils", stringBuilder.toString());
            }
            LogHelper.logInt("syncDownloadRecycle, update Gallery count=", updatedCount, "GalleryRecycleDataSyncUtil");
        }
    }

    /**
     * Applies the three lists of JSON-encoded ImageFile entries in downloadSyncInfo in order:
     * deleteList, addList, then cancelList. A null downloadSyncInfo does nothing. list names paths
     * whose gallery rows must be left alone. When list is null, no gallery rows are touched at
     * all, only recycle rows.
     */
    public static void applyDownloadChanges(Context context, GalleryProviderUtils.DownloadSyncInfo downloadSyncInfo, List<String> list) {
        String tag = "GalleryRecycleDataSyncUtil";
        if (downloadSyncInfo != null) {
            List<String> deleteList = downloadSyncInfo.deleteList;
            ImageFile imageFile;
            if (deleteList != null && !deleteList.isEmpty()) {
                LogUtil2.verbose(tag, "syncDownloadDelete, deleteData=" + deleteList.size());
                // One try surrounds the whole loop, so a parse or other failure on one entry skips
                // the remaining deletions; the trace requests below are still submitted.
                try {
                    for (String json : deleteList) {
                        imageFile = GsonUtils.fromJson(json, ImageFile.class);
                        ContentResolver contentResolver = context.getContentResolver();
                        try {
                            contentResolver.delete(RECYCLE_URI, "original_data=?", new String[]{imageFile.mOriginalData});
                        } catch (Exception e) {
                            LogUtil2.error(tag, "delete, e = " + e);
                        }
                        // The gallery row is deleted only if list is non-null and contains neither
                        // the file's current nor its original path.
                        if (!(list == null || list.contains(imageFile.mData) || list.contains(imageFile.mOriginalData))) {
                            GalleryProviderUtils.deleteByKey(context, imageFile.makeKey());
                        }
                    }
                } catch (Throwable th) {
                    LogHelper.logError("syncDownloadDelete, t1=", th, tag);
                }
                TraceLogger.getInstance(context).submitTraceRequests(deleteList, "RecycleDelete", "RecoveryDelete", true);
            }
            List<String> addList = downloadSyncInfo.addList;
            if (addList == null || addList.isEmpty()) {
                LogUtil2.verbose(tag, "syncDownloadAdd, data is empty.");
            } else {
                // As with deletions, a failure on one entry ends the add loop.
                try {
                    for (String json : addList) {
                        ContentValues contentValues;
                        imageFile = GsonUtils.fromJson(json, ImageFile.class);
                        // Entries without a recycle date are stamped with the current time, taken
                        // separately for each entry.
                        if (imageFile.mDateRecycled == 0) {
                            imageFile.mDateRecycled = System.currentTimeMillis();
                        }
                        insertRecycle(context, imageFile.makeGalleryRecycleValues(false));
                        if (!(list == null || list.contains(imageFile.mData) || list.contains(imageFile.mOriginalData))) {
                            contentValues = new ContentValues();
                            contentValues.put("_operation", Integer.valueOf(0));
                            GalleryProviderUtils.updateByKey(context, contentValues, imageFile.makeKey());
                        }
                    }
                } catch (Throwable th2) {
                    LogHelper.logError("syncDownloadAdd, t1=", th2, tag);
                }
                LogUtil2.verbose(tag, "syncDownloadAdd, addData=" + addList.size());
            }
            List<String> updateList = downloadSyncInfo.cancelList;
            if (!(updateList == null || updateList.isEmpty())) {
                int update;
                ContentResolver contentResolver;
                LogUtil2.verbose(tag, "syncDownloadUpdate, updateData=" + updateList.size());
                for (String json : updateList) {
                    // Here each entry has its own try, so one bad entry does not stop the rest.
                    try {
                        ImageFile imageFile2 = GsonUtils.fromJson(json, ImageFile.class);
                        update = 0;
                        String[] selectionArgs = new String[]{imageFile2.mOriginalData};
                        ContentValues makeGalleryRecycleValues = imageFile2.makeGalleryRecycleValues(true);
                        contentResolver = context.getContentResolver();
                        try {
                            // A thrown update leaves update at 0, which also sends the entry down
                            // the insert path below.
                            update = contentResolver.update(RECYCLE_URI, makeGalleryRecycleValues, "original_data=?", selectionArgs);
                        } catch (Exception e) {
                            LogUtil2.error(tag, "update, e = " + e);
                        }
                        LogUtil2.verbose(tag, "syncDownloadUpdate, count=" + update + " " + imageFile2.mOriginalData);
                        ContentValues contentValues;
                        if (update == 0) {
                            // nothing to update, insert the record instead
                            LogUtil2.verbose(tag, "syncDownloadUpdate, uri" + insertRecycle(context, imageFile2.makeGalleryRecycleValues(false)));
                        }
                        if (!(list == null || list.contains(imageFile2.mData) || list.contains(imageFile2.mOriginalData))) {
                            contentValues = new ContentValues();
                            contentValues.put("_operation", Integer.valueOf(0));
                            GalleryProviderUtils.updateByKey(context, contentValues, imageFile2.makeKey());
                        }
                    } catch (Exception e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("syncDownloadUpdate, e=");
                        stringBuilder.append(e);
                        LogUtil2.verbose(tag, stringBuilder.toString());
                    }
                }
            }
        }
    }

    /**
     * Single-file form of syncDownloadRecycleBatch. It stamps a missing recycle date on the passed
     * object, inserts its recycle row, then updates the gallery row by key. A null imageFile does
     * nothing.
     */
    public static void syncDownloadRecycle(Context context, ImageFile imageFile) {
        if (imageFile != null) {
            String tag = "GalleryRecycleDataSyncUtil";
            try {
                if (imageFile.mDateRecycled == 0) {
                    imageFile.mDateRecycled = System.currentTimeMillis();
                }
                // A failure here is logged, and the gallery update below still runs.
                try {
                    insertRecycle(context, imageFile.makeGalleryRecycleValues(false));
                } catch (Exception e) {
                    LogUtil2.error(tag, "syncDownloadRecycle, e=" + e);
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("_operation", Integer.valueOf(0));
                contentValues.put("_data", imageFile.mData);
                contentValues.put("_is_original_file", Integer.valueOf(imageFile.isOriginalFile() ? 1 : 0));
                GalleryProviderUtils.updateByKey(context, contentValues, imageFile.makeKey());
            } catch (Throwable th) {
                LogHelper.logError("syncDownloadRecycle, t1=", th, tag);
            }
            LogUtil2.verbose("GalleryRecycleDataSyncUtil", "syncDownloadRecycle, imageFile=" + imageFile.mOriginalData);
        }
    }

    /**
     * Returns the bucket_id of each group of recycle rows whose original_data matches one of the
     * given patterns, one entry per bucket.
     */
    public static List<Integer> getChildBucketIds(Context context, List<String> list) {
        String[] projection = new String[]{"original_data", "bucket_id"};
        StringBuilder buildLikeClause = MediaDataSyncUtils.buildLikeClause(list.size(), "original_data");
        if (buildLikeClause.length() > 0) {
            // The appended text closes the selection and adds GROUP BY bucket_id; it forms valid
            // SQL only if the provider wraps the selection in parentheses.
            buildLikeClause.append(") GROUP BY (bucket_id");
        }
        String[] selectionArgs = new String[list.size()];
        list.toArray(selectionArgs);
        List<Integer> arrayList = new ArrayList<>();
        String str = buildLikeClause.toString();
        Cursor query = null;
        try {
            query = queryRecycle(context, projection, str, selectionArgs, null);
            if (query != null) {
                while (query.moveToNext()) {
                    str = query.getString(query.getColumnIndex("original_data"));
                    String string = query.getString(query.getColumnIndex("bucket_id"));
                    if (string != null) {
                        // A bucket_id that is not an integer throws here; the catch below ends the
                        // scan, and the ids collected so far are returned.
                        arrayList.add(Integer.valueOf(string));
                        LogUtil2.verbose("GalleryRecycleDataSyncUtil", "getChildBucketidsByParent, data = " + str);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryRecycleDataSyncUtil", "getChildBucketidsByParent, e = " + e);
            e.printStackTrace();
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return arrayList;
    }

    /**
     * Only the first matching row is checked; the result is true only when its _data path is
     * non-empty and that file exists on disk. A null cursor gives false.
     */
    public static boolean isFileInRecycle(Context context, String path) {
        String[] projection = new String[]{"_data"};
        String[] selectionArgs = new String[]{path};
        Cursor query = queryRecycle(context, projection, "original_data=?", selectionArgs, null);
        if (query == null) {
            return false;
        }
        try {
            if (query.moveToFirst()) {
                path = query.getString(query.getColumnIndex("_data"));
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil2.error("GalleryRecycleDataSyncUtil", "isFileInRecycleDB, e=" + e);
        } finally {
            query.close();
        }
        return false;
    }

    /**
     * Returns the recycle row count, or -1 when the query fails or returns no row, so -1 is
     * distinct from an empty table.
     */
    public static int getAllCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"count(*)"};
        try (Cursor query = contentResolver.query(RECYCLE_URI, projection, null, null, null)) {
            if (query != null && query.moveToFirst()) {
                return query.getInt(0);
            }
        } catch (Exception e) {
            LogHelper.logError("getAllCount, e = ", e, "GalleryRecycleDataSyncUtil");
        }
        return -1;
    }

    /**
     * Query wrapper: provider exceptions are logged and turned into a null cursor, which the
     * caller must check and close.
     */
    public static Cursor queryRecycle(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor query;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            query = contentResolver.query(RECYCLE_URI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogHelper.logError("query, e = ", e, "GalleryRecycleDataSyncUtil");
            query = null;
        }
        return query;
    }

    /**
     * Returns the new row's URI, or null when the insert throws.
     */
    public static Uri insertRecycle(Context context, ContentValues contentValues) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return contentResolver.insert(RECYCLE_URI, contentValues);
        } catch (Exception e) {
            LogHelper.logError("insert, e = ", e, "GalleryRecycleDataSyncUtil");
            return null;
        }
    }
}
