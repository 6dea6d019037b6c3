/*
 * Keeps the system media store's image and video rows in step with gallery data downloaded from
 * the cloud, and offers helpers to query, count, insert, update and delete those rows.
 * syncDownloadData is the main entry. It first removes deleted entries from the gallery provider
 * and from the media files table. It then pages the added and cancelled entries through
 * syncDownloadUpdate, which splits each page into rows to update, rows to insert and gallery rows
 * to mark by key. The buildInClause and buildLikeClause helpers produce placeholder selections
 * whose arguments callers pass in the same order.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.account.AccountUtils;
import com.coloros.cloud.agent.gallery.TraceLogger;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新存储在系统媒体数据库(media表)中的照片和视频信息
 */
public class MediaDataSyncUtils {

    /**
     * Images table of the external volume; used for image counts, single inserts and batched
     * updates keyed by path.
     */
    public static final Uri imageContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * Videos table of the external volume; the video counterpart of imageContentUri.
     */
    public static final Uri videoContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Files table of the external volume, which holds images, videos and other files, so
     * queryMediaFiles narrows it to the image and video media types.
     */
    public static final Uri filesContentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

    private static final String TAG = "MediaDataSyncUtils";

    /**
     * 服务器下载数据的同步数据处理
     *
     * @param downloadData DownloadSyncInfo
     */
    public static void syncDownloadData(Context context, GalleryProviderUtils.DownloadSyncInfo downloadData) {
        // The login check comes before the null check, so a logged-out call returns even with data
        // and logs the reason.
        if (!AccountUtils.isLogin(context)) {
            LogUtil2.error(TAG, "syncDownLoadData, log out.");
            return;
        }
        if (downloadData == null) {
            return;
        }

        //处理删除信息
        List<String> deleteDataList = downloadData.deleteList;
        // Each non-empty entry is a JSON ImageFile; empty strings are skipped, and a trace request
        // is queued for each parsed path before any deletion runs.
        if (deleteDataList != null && !deleteDataList.isEmpty()) {
            LogUtil2.debug(TAG, "syncDownloadDelete, deleteData=" + deleteDataList.size());
            List<ImageFile> deleteList = new ArrayList<>();
            for (String deleteData : deleteDataList) {
                if (TextUtils.isEmpty(deleteData)) {
                    continue;
                }

                // The parsed object's mOriginalData is used both as the trace key and as the path
                // matched in the media table.
                ImageFile delImg = GsonUtils.fromJson(deleteData, ImageFile.class);
                deleteList.add(delImg);

                //记录图片或视频删除来源
                TraceLogger.getInstance(context).submitTraceRequest(delImg.mOriginalData, "MediaDelete", "SyncDelete", true);
            }

            //delete images
            GalleryProviderUtils.deleteImages(context, deleteList);

            //delete media db
            deleteMediaFile(context, deleteList);
            // The trace requests queued in the loop are flushed once, after both deletions.
            TraceLogger.getInstance(context).requestFlush();
        }

        //处理更新和插入信息
        syncDownloadUpdate(context, downloadData.addList);
        // The add list and then the cancel list go through the same update path, each paged and
        // checked independently; a null or empty list is a no-op.
        syncDownloadUpdate(context, downloadData.cancelList);
    }

    /**
     * Builds one "column LIKE ?" term per item joined by OR, e.g. items=2 with _data gives "_data
     * LIKE ? OR _data LIKE ? " with one trailing space; items=0 returns an empty builder.
     */
    static StringBuilder buildLikeClause(int items, String column) {
        StringBuilder sqlBuilder = new StringBuilder();
        if (items == 0) {
            return sqlBuilder;
        }
        for (int i = 0; i < items; i++) {
            sqlBuilder.append(column);
            sqlBuilder.append(" LIKE ");
            sqlBuilder.append("?");
            sqlBuilder.append(" OR ");
        }
        String lastStr = "OR";
        // The loop leaves " OR " at the end, so the last "OR" starts three characters from the
        // end; the delete removes " OR" and keeps the final space.
        if (sqlBuilder.lastIndexOf(lastStr) == sqlBuilder.length() - lastStr.length() - 1) {
            sqlBuilder.delete(sqlBuilder.length() - lastStr.length() - 2, sqlBuilder.length() - 1);
        }
        return sqlBuilder;
    }

    /**
     * 从media表删除图片和视频记录
     *
     * @param deleteMediaList 要删除的图片和视频
     */
    private static void deleteMediaFile(Context context, List<ImageFile> deleteMediaList) {
        try {
            // Rows are matched on the DATA path column of the files table, so images and videos
            // are removed alike.
            BatchDeleter dID = new BatchDeleter(context.getContentResolver(), filesContentUri, MediaColumns.DATA);
            try {
                for (ImageFile item : deleteMediaList) {
                    dID.add(item.mOriginalData);
                }
            } catch (Throwable t1) {
                LogUtil2.error(TAG, "deleteMediaFile, t1=" + t1);
            } finally {
                try {
                    // Flushing in finally sends whatever was added before an add threw, so a
                    // failure mid-list still deletes the earlier paths.
                    dID.flush();
                } catch (Throwable t2) {
                    LogUtil2.error(TAG, "deleteMediaFile, t2=" + t2);
                }
            }
        } catch (Throwable t3) {
            LogUtil2.error(TAG, "deleteMediaFile, t3=" + t3);
        }
    }

    /**
     * 按文件路径删除media表中的记录
     *
     * @param paths 要删除的文件路径
     */
    public static void deleteMediaPaths(Context context, List<String> paths) {
        try {
            // Same batched path delete as deleteMediaFile, but taking raw paths; an outer catch
            // also covers a failure while building the deleter.
            BatchDeleter deleter = new BatchDeleter(context.getContentResolver(), filesContentUri, MediaColumns.DATA);
            try {
                for (String path : paths) {
                    deleter.add(path);
                }
            } catch (Throwable t1) {
                LogUtil2.error(TAG, "delete, t1=" + t1);
            } finally {
                try {
                    deleter.flush();
                } catch (Throwable t2) {
                    LogUtil2.error(TAG, "delete, t2=" + t2);
                }
            }
        } catch (Throwable t3) {
            LogUtil2.error(TAG, "delete, t3=" + t3);
        }
    }

    /**
     * Sends an explicit broadcast to a receiver component in the media provider package, and only
     * receivers holding the named permission get it.
     */
    static void notifyMediaDbScan(Context context) {
        LogUtil2.debug(TAG, "notifyMediaDbScan");
        Intent intent = new Intent("oppo.intent.action.MEDIA_SCAN_ALL");
        intent.setComponent(new ComponentName("com.android.providers.media", "com.oppo.media.OppoMediaReceiver"));
        context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    /**
     * Same broadcast as notifyMediaDbScan but limited to the given directories in the "multiDir"
     * extra; nothing is sent for a null or empty list.
     */
    static void notifyMediaDbScanPaths(Context context, ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }

        LogUtil2.debug(TAG, "notifyMediaDbScan, paths=" + paths.size());

        Intent intent = new Intent("oppo.intent.action.MEDIA_SCAN_ALL");
        intent.setComponent(new ComponentName("com.android.providers.media", "com.oppo.media.OppoMediaReceiver"));
        intent.putStringArrayListExtra("multiDir", paths);
        context.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE");
    }

    /**
     * For each page of up to 100 JSON entries, looks up the existing media rows by path. Rows
     * whose date taken or orientation differ are updated, paths with no row are inserted, and
     * every parsed entry's key is marked in the gallery. A logout stops before the next page.
     */
    private static void syncDownloadUpdate(Context context, List<String> updateDataList) {
        if (updateDataList == null || updateDataList.isEmpty()) {
            return;
        }
        LogUtil2.debug(TAG, "syncDownloadUpdate, updateData=" + updateDataList.size());

        int size = 100;
        int total = 0;
        for (int index = 0; ; index++) {
            // Pages are requested by index until a null or empty page comes back; e.g. 250 entries
            // are handled as pages of 100, 100 and 50.
            List<String> strList = CloudUtils.paginate(updateDataList, index, size);
            if (strList == null || strList.isEmpty()) {
                break;
            }
            total += strList.size();
            //查询需要执行插入的数据，key:data path, value:ImageFile
            Map<String, ImageFile> insertMap = new HashMap<>();
            //需要更新相册的数据key
            List<String> refactorList = new ArrayList<>();
            //查询需要刷新本地数据库的数据
            List<String> refactorDBList = new ArrayList<>();
            for (String data : strList) {
                if (TextUtils.isEmpty(data)) {
                    continue;
                }

                // Each entry feeds three collections: its key for the gallery update, and its path
                // both as a map key and as a query argument. A duplicate path keeps only the last
                // ImageFile in the map but appears twice in the lists.
                ImageFile addImg = GsonUtils.fromJson(data, ImageFile.class);
                refactorList.add(addImg.makeKey());
                insertMap.put(addImg.mOriginalData, addImg);

                refactorDBList.add(addImg.mOriginalData);
            }

            //为process准备查询条件信息
            StringBuilder sqlBuilder = buildInClause(refactorDBList.size(), MediaColumns.DATA);
            // The argument array follows refactorDBList order, matching one placeholder each in
            // the IN clause built above.
            String[] paramStrs = new String[refactorDBList.size()];
            //准备查询参数信息
            refactorDBList.toArray(paramStrs);

            //查询media数据时比较datetaken和orientation
            List<ImageFile> needUpdate = new ArrayList<>();

            //查询符合refactorDBList的数据
            Cursor cursor = null;
            try {
                // The selection is restricted to image and video rows by queryMediaFiles, so a
                // path stored under another media type is not found here and stays in insertMap.
                cursor = queryMediaFiles(context, new String[]{MediaColumns.DATA, MediaColumns.DATE_TAKEN,
                        MediaColumns.ORIENTATION}, sqlBuilder.toString(), paramStrs, null);
                int lenSame = 0;
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String data = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                        long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaColumns.DATE_TAKEN));
                        int orientaion = cursor.getInt(cursor.getColumnIndex(MediaColumns.ORIENTATION));
                        // Removing matched paths leaves insertMap holding only paths with no media
                        // row, which become the inserts below; a second row with the same path
                        // finds nothing and is logged.
                        ImageFile imageFile = insertMap.remove(data);
                        if (imageFile != null) {
                            // Only date taken and orientation are compared; a row equal on both is
                            // counted as unchanged and not written.
                            if (dateTaken != imageFile.mDateTaken || orientaion != imageFile.mOrientation) {
                                LogUtil2.verbose(TAG, "syncDownloadUpdate, dateTaken=" + dateTaken + "---" + imageFile.mDateTaken);
                                LogUtil2.verbose(TAG, "syncDownloadUpdate, orientation=" + orientaion + "---" + imageFile.mOrientation);
                                needUpdate.add(imageFile);
                            } else {
                                lenSame++;
                            }
                        } else {
                            // Reached when a returned row's path was already removed from the map
                            // or was not among the requested paths.
                            LogUtil2.error(TAG, "syncDownloadUpdate, image is null. path=" + data);
                        }
                    }
                }
                LogUtil2.debug(TAG, "syncDownloadUpdate, need update size=" + needUpdate.size() + ", insert size=" + insertMap.size() + ", same size=" + lenSame);
                //更新media数据库
                updateMediaDbValues(context, needUpdate);
                //增加新数据到media数据库
                insertMediaData(context, new ArrayList<>(insertMap.values()));
                //更新相册
                ContentValues mergeValues = new ContentValues();
                // Every gallery row whose _key is in the chunk gets _operation set to 0.
                mergeValues.put("_operation", 0);
                int successCount = 0;
                for (int i = 0; ; i++) {
                    // Keys are sent to the gallery in chunks of up to 500, e.g. 100 keys go out as
                    // one update with a 100-placeholder IN clause.
                    List<String> mergeList = CloudUtils.paginate(refactorList, i, 500);
                    if (mergeList == null || mergeList.isEmpty()) {
                        break;
                    }

                    // The count is taken before the update call, so it reflects keys sent, not
                    // rows the gallery changed.
                    successCount += mergeList.size();
                    //为更新相册准备条件信息
                    StringBuilder mergeBuilder = buildInClause(mergeList.size(), "_key");
                    //准备查询参数信息
                    String[] mergeArgs = new String[mergeList.size()];
                    mergeList.toArray(mergeArgs);

                    //通知相册更新相应的数据
                    GalleryProviderUtils.updateImages(context, null, mergeValues,
                            mergeBuilder.toString(), mergeArgs);
                }
                // The success flag only compares keys sent with keys collected for this page.
                LogUtil2.info("GalleryProviderUtils", "updateGalleryDBByKey, refactor_db_batch"
                        + " count=" + successCount
                        + ", sucessful=" + (successCount == refactorList.size()));

                // successCount counts keys sent, not rows changed, so it is zero only when every
                // entry in this batch was empty. The login state is checked after every batch and
                // the loop ends early on logout.
                if (!AccountUtils.isLogin(context)) {
                    LogUtil2.error(TAG, "syncDownloadUpdate, log out.");
                    break;
                }
            } finally {
                // The cursor is closed in finally, also when the logout check breaks out of the
                // page loop.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        LogUtil2.debug(TAG, "syncDownloadUpdate, end.");
        // total counts entries handed out by paginate, including empty strings, so "sucessful" is
        // false only when the loop stopped early.
        LogUtil2.info(TAG, "updateRecycleFileData, refactor_db_batch"
                + " count=" + total
                + ", sucessful=" + (total == updateDataList.size()));
    }

    /**
     * Splits changed files into image and video maps keyed by path and applies each as batched
     * updates against its own table.
     */
    private static void updateMediaDbValues(Context context, List<ImageFile> needUpdate) {
        if (needUpdate != null && !needUpdate.isEmpty()) {
            Map<String, ContentValues> imageValues = new HashMap<>();
            Map<String, ContentValues> videoValues = new HashMap<>();
            for (ImageFile imageFile : needUpdate) {
                if (imageFile.isImage()) {
                    imageValues.put(imageFile.mOriginalData, imageFile.makeMediaDBValues(false));
                } else {
                    videoValues.put(imageFile.mOriginalData, imageFile.makeMediaDBValues(false));
                }
            }
            applyBatchUpdate(context, MediaStore.AUTHORITY, imageValues, imageContentUri, MediaStore.Images.Media.DATA);
            applyBatchUpdate(context, MediaStore.AUTHORITY, videoValues, videoContentUri, MediaStore.Video.Media.DATA);
        }
    }

    /**
     * Inserts go through a BatchInserter on the files table; entries whose original file is
     * missing are skipped.
     */
    private static void insertMediaData(Context context, List<ImageFile> insertImages) {
        if (insertImages == null || insertImages.isEmpty()) {
            return;
        }

        BatchInserter batchInserter = new BatchInserter(context.getContentResolver(), filesContentUri);
        try {
            //insert
            for (ImageFile media : insertImages) {
                // A failure building or adding one entry's values is logged and only that entry is
                // dropped.
                if (media.originalExist(false)) {
                    try {
                        ContentValues values = media.makeMediaDBValues(true);
                        batchInserter.add(values);
                    } catch (Throwable t) {
                        LogUtil2.error(TAG, "insertMediaData, t=" + t);
                    }
                }
            }
        } finally {
            try {
                // The flush runs in finally, so values added before an unexpected error are still
                // written.
                batchInserter.flush();
            } catch (Throwable t2) {
                LogUtil2.error(TAG, "insertMediaData, t2=" + t2);
            }
        }
    }

    /**
     * 图片从服务器下载
     *
     * @param addList 要插入的数据
     */
    public static void syncDownloadAdd(Context context, List<ImageFile> addList) {
        // Every entry is first written as an update by path, then each entry with an existing file
        // is offered for insertion.
        updateMediaDbValues(context, addList);

        insertMediaData(context, addList);
    }

    /**
     * 通过批量接口插入数据到media表
     *
     * @param context 上下文
     * @param values  要插入的信息
     * @return 插入条数
     */
    static int bulkInsertMedia(Context context, ContentValues[] values) {
        // Returns the provider's inserted count, or 0 when bulkInsert throws.
        ContentResolver cr = context.getContentResolver();
        int resultCount = 0;
        try {
            resultCount = cr.bulkInsert(filesContentUri, values);
        } catch (Exception e) {
            LogUtil2.error(TAG, "bulkeInsert, e = " + e);
        }
        return resultCount;
    }

    /**
     * 将首次查询的图片数据插入本地media数据库
     *
     * @param insertImg 要插入的图片信息
     */
    public static void insertMediaFile(Context context, ImageFile insertImg) {
        if (insertImg == null) {
            LogUtil2.debug(TAG, "syncDownloadFirstAdd, file is empty");
            return;
        }

        //判断文件是否已经被删除
        if (!insertImg.originalExist(false)) {
            return;
        }
        // Insert is tried first in the image or video table; when it throws or returns null, the
        // same values are written as an update matched on the file path.
        try {
            Uri nUri = null;
            ContentValues contentValues = insertImg.makeMediaDBValues(false);

            //数据库文件插入数据
            if (insertImg.isImage()) {
                ContentResolver resolverImage = context.getContentResolver();
                try {
                    nUri = resolverImage.insert(imageContentUri, contentValues);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "insertImage, e = " + e);
                }
                //插入失败时按路径更新已有记录
                if (nUri == null) {
                    // The update targets the existing row whose DATA column equals the original
                    // path.
                    String where = MediaStore.Images.Media.DATA + "=?";
                    String[] params = {insertImg.mOriginalData};
                    ContentResolver resolverImage2 = context.getContentResolver();
                    try {
                        resolverImage2.update(imageContentUri, contentValues, where, params);
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "updateImage, e = " + e);
                    }
                }
            } else {
                ContentResolver resolverVideo = context.getContentResolver();
                try {
                    nUri = resolverVideo.insert(videoContentUri, contentValues);
                } catch (Exception e) {
                    LogUtil2.error(TAG, "insertVideo, e = " + e);
                }
                //as before
                if (nUri == null) {
                    // The video fallback mirrors the image one, matching on the path column
                    // against the videos table.
                    String where = MediaStore.Images.Media.DATA + "=?";
                    String[] params = {insertImg.mOriginalData};
                    ContentResolver resolverVideo2 = context.getContentResolver();
                    try {
                        resolverVideo2.update(videoContentUri, contentValues, where, params);
                    } catch (Exception e) {
                        LogUtil2.error(TAG, "updateVideo, e = " + e);
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside the inner try blocks, such as building the content values, are
            // logged and swallowed.
            LogUtil2.debug(TAG, "syncDownloadFirstAdd, e=" + e.getMessage());
        }
    }

    /**
     * Builds "column IN ( ?,?,...)" with one placeholder per item, e.g. items=3 gives "_data IN (
     * ?,?,?)"; items=0 returns an empty builder.
     */
    static StringBuilder buildInClause(int items, String column) {
        StringBuilder sqlBuilder = new StringBuilder();
        if (items == 0) {
            return sqlBuilder;
        }
        sqlBuilder.append(column);
        sqlBuilder.append(" IN ( ");
        for (int i = 0; i < items; i++) {
            sqlBuilder.append("?");
            sqlBuilder.append(",");
        }
        // After the loop the last character is always a comma, which is removed before the closing
        // parenthesis is appended.
        int pos = sqlBuilder.lastIndexOf(",");
        if (pos == sqlBuilder.length() - 1) {
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        }
        sqlBuilder.append(")");
        return sqlBuilder;
    }

    /**
     * 获取media表中图片数量
     *
     * @param context 上下文
     * @return 图片数量
     */
    public static int getImageCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Querying count(*) returns a single row holding the number of image rows;
        // try-with-resources closes the cursor even on the early return.
        try (Cursor cursor = contentResolver.query(imageContentUri, new String[]{"count(*)"}, null, null, null);) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getImageCount, e = " + e);
        }
        // -1 marks a failed query or an empty result, distinct from a real count of zero.
        return -1;
    }

    /**
     * 获取media表中视频数量
     *
     * @param context 上下文
     * @return 视频数量
     */
    public static int getVideoCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(videoContentUri, new String[]{"count(*)"}, null, null, null);) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getVideoCount, e = " + e);
        }
        return -1;
    }

    public static int getImageOrientation(Context context, ImageFile imageFile) {
        // Starts from the orientation already on the ImageFile, which is returned unchanged if no
        // media row matches the path or the query fails.
        int oriention = imageFile.mOrientation;
        Cursor cursor = null;
        try {
            cursor = queryMediaFiles(context, new String[]{MediaColumns.ORIENTATION},
                    MediaColumns.DATA + "=?", new String[]{imageFile.mOriginalData}, null);
            if (cursor != null && cursor.moveToFirst()) {
                oriention = cursor.getInt(cursor.getColumnIndex(MediaColumns.ORIENTATION));
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getImageOrientation, e=" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return oriention;
    }

    /**
     * Applies path-keyed value maps to the images table and returns how many operations were
     * applied.
     */
    public static int updateImageBatch(Context context, Map<String, ContentValues> updateList) {
        return applyBatchUpdate(context, MediaStore.AUTHORITY, updateList, imageContentUri, MediaStore.Images.Media.DATA);
    }

    /**
     * Turns each map entry into an update of uri matched by idName=key and sends them through
     * applyBatch in chunks of 400. The count adds each applied chunk's result length, and a failed
     * chunk adds 0.
     */
    private static int applyBatchUpdate(Context context, String authority, Map<String, ContentValues> updateList,
                                        Uri uri, String idName) {
        if (updateList == null || updateList.isEmpty()) {
            return 0;
        }

        int updateCount = 0;
        int i = 0;
        ArrayList<ContentProviderOperation> operation = new ArrayList<>();
        for (Map.Entry<String, ContentValues> mediaData : updateList.entrySet()) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValues(mediaData.getValue());
            builder.withSelection(idName + "=?", new String[]{mediaData.getKey()});
            operation.add(builder.build());
            i++;

            // A full chunk is sent and cleared; e.g. 900 entries go out as 400, 400 and then 100
            // in the final call.
            if (i >= 400) {
                try {
                    updateCount += context.getContentResolver().applyBatch(authority, operation).length;
                } catch (Exception e) {
                    LogUtil2.error(TAG, "applyBatchUpdate, e=" + e);
                }
                operation.clear();
                i = 0;
            }
        }

        // Sends the remaining partial chunk; when the size is an exact multiple of 400 nothing is
        // left and no extra call is made.
        if (i > 0) {
            try {
                updateCount += context.getContentResolver().applyBatch(authority, operation).length;
            } catch (Exception e) {
                LogUtil2.error(TAG, "applyBatchUpdate, e=" + e);
            }
        }
        LogUtil2.debug(TAG, "applyBatchUpdate, result=" + updateCount + ", size=" + updateList.size());
        LogUtil2.info(TAG, "applyBatchUpdate, refactor_db_batch"
                + " result=" + updateCount
                + ", sucessful = " + (updateCount == updateList.size()));
        return updateCount;
    }

    /**
     * Queries the files table for image and video rows only, wrapping any caller selection in
     * parentheses after the media type filter. Returns null on failure, and the caller must close
     * the returned cursor.
     */
    public static Cursor queryMediaFiles(Context context, String[] projection, String selection,
                                         String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Values 1 and 3 are the MediaStore media type codes for images and videos.
            String mediaType = "media_type IN (1,3)";
            String fullSelection;
            if (TextUtils.isEmpty(selection)) {
                fullSelection = mediaType;
            } else {
                fullSelection = mediaType + " AND (" + selection + ")";
            }
            return contentResolver.query(filesContentUri, projection, fullSelection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogUtil2.error(TAG, "query, e = " + e);
        }
        return null;
    }

    /**
     * Plain query on any Uri with no added filter; returns null on failure, and the caller closes
     * the cursor.
     */
    public static Cursor queryUri(Context context, Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogUtil2.error(TAG, "query, e = " + e);
        }
        return null;
    }

    /**
     * 根据父级目录查询数据库中所有的子级目录
     *
     * @param context 上下文
     * @param paths   父级绝对路径
     * @param uri     Uri
     * @return 子级Id集合
     */
    public static List<Integer> getChildBucketIds(Context context, List<String> paths, Uri uri) {
        // Finds bucket ids of rows whose path matches any of the given LIKE patterns, one row per
        // bucket.
        String[] bucketProjection = new String[]{MediaStore.MediaColumns.BUCKET_ID};
        // Each path is bound as a LIKE pattern as given, so any wildcard must already be in the
        // string.
        StringBuilder sqlBuilder = buildLikeClause(paths.size(), MediaColumns.DATA);
        // The appended text closes one parenthesis and opens another around bucket_id, so the
        // grouping only reads correctly where the provider encloses the selection in parentheses;
        // an empty path list adds nothing.
        if (sqlBuilder.length() > 0) {
            sqlBuilder.append(") GROUP BY (bucket_id");
        }
        String[] bucketArgs = new String[paths.size()];
        paths.toArray(bucketArgs);

        List<Integer> localBucketIds = new ArrayList<>();
        //读取图库本地数据库的数据
        Cursor cursor = null;
        try {
            cursor = queryUri(context, uri, bucketProjection, sqlBuilder.toString(), bucketArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                    if (bucketId != null) {
                        // Bucket ids read as strings are parsed to integers; rows with a null id
                        // are skipped.
                        localBucketIds.add(Integer.valueOf(bucketId));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "getChildBucketidsByParent, e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns an empty list when the query fails or finds nothing.
        return localBucketIds;
    }
}
