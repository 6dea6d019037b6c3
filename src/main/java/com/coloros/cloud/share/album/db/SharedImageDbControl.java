/*
 * Reads and writes the shared_image SQLite table that backs shared-album images, taking its
 * databases from the ShareGalleryDbManager given to the constructor. Each method that touches the
 * database first returns 0, false, null or nothing while the user is still locked. Write methods
 * loop over a batch inside one transaction and count the items that affected at least one row.
 * fillImageValues, fillDirtyValues and fillShareCounts turn entities into ContentValues, and
 * readImageEntity turns a cursor row back into an entity, parsing its file_info and share_info
 * JSON. The recovery methods convert server packets into entities, apply them by shared_id, and
 * add each applied packet to a list the caller owns.
 */
package com.coloros.cloud.share.album.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.db.ImageFile;
import com.coloros.cloud.data.Packet;
import com.coloros.cloud.data.PacketArray;
import com.coloros.cloud.data.PacketFactory;
import com.coloros.cloud.share.album.agent.OrientationHelper;
import com.coloros.cloud.share.album.agent.ShareInfo;
import com.coloros.cloud.share.album.agent.SharedImageConverter;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 共享相册图片数据操作管理
 *
 */
public class SharedImageDbControl {
    /**
     * Log tag passed to every LogUtil2 call in this class.
     */
    private static String TAG = "SharedImageDbControl";

    /**
     * Source of the readable and writable databases; set once by the constructor and never checked
     * for null.
     */
    private ShareGalleryDbManager dbHelper;

    /**
     * 根据共享ID、删除标记和脏标记计算同步状态
     *
     * @param shareImage 共享图片
     * @return 同步状态 0~3
     */
    public static int getSyncStatus(SharedImageEntity shareImage) {
        // The result depends only on whether shareId is blank plus the deleted and dirty flags.
        // Examples: blank id and clean gives 0; id "s1", deleted and clean gives 1; id "s1" and
        // dirty gives 2, whatever deleted holds; blank id and dirty, or id "s1" clean and not
        // deleted, falls through to 3.
        boolean isDeleted = shareImage.isDeleted();
        boolean isDirty = shareImage.isDirty();

        if (CloudUtils2.isBlank(shareImage.getShareId()) && !isDirty) {
            return 0;
        } else if (!CloudUtils2.isBlank(shareImage.getShareId())  && isDeleted && !isDirty) {
            return 1;
        } else if (!CloudUtils2.isBlank(shareImage.getShareId()) && isDirty) {
            return 2;
        }

        return 3;
    }

    public SharedImageDbControl(ShareGalleryDbManager dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 标记图片删除
     *
     * @param keys
     */
    public int markImagesDeleted(List<String> keys) {
        // While the user is locked no database is opened and 0 is returned, so callers cannot tell
        // this case apart from no key matching.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return 0;
        }
        int deleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Soft delete: rows keep their data and get deleted=1 and dirty=1, so getSyncStatus
            // reports them as 2 until a sync clears dirty. Empty keys are skipped. A null list
            // throws inside the try, gets logged, and 0 is returned.
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                values.clear();
                values.put("deleted", String.valueOf(1));
                values.put("dirty", String.valueOf(1));
                int updated = db.update(
                        "shared_image",
                        values,
                        "key = ?",
                        new String[] {
                            key
                        });
                // Counts keys rather than rows, so a key that matches two rows still adds only 1.
                if (updated > 0) {
                    deleted++;
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        } finally {
            // Marking success in finally means the transaction commits even after an exception,
            // keeping whatever updates ran before the failure.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return deleted;
    }

    /**
     * 删除图片
     *
     * @param shareImages 图库图片列表
     * @return 删除图片张数
     */
    public int deleteImages(List<SharedImageEntity> shareImages) {
        // Hard delete by shared_id, unlike markImagesDeleted, which only flags rows by key.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return 0;
        }
        int deleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Here beginTransaction sits inside the try, unlike the other batch methods;
            // endTransaction still runs in finally.
            db.beginTransaction();
            for (SharedImageEntity shareImage : shareImages) {
                if (shareImage == null) {
                    continue;
                }
                int affectedCols = db.delete(
                    "shared_image",
                    "shared_id = ?",
                    new String[] {
                        shareImage.getShareId()
                    });
                // One per entity whose shared_id removed any row, no matter how many rows went.
                if (affectedCols > 0) {
                    deleted++;
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return deleted;
    }

    /**
     * 将专辑的groupId同步到对应的图片记录
     *
     * @param albums
     * @return 是否有记录被更新
     */
    public boolean updateGroupIds(List<SharedAlbumEntity> albums) {
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return false;
        }
        // Sums affected rows across all albums rather than counting albums. Example: two albums
        // that update 3 and 0 rows give 3, so true is returned.
        int msyrcCount = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (SharedAlbumEntity album : albums) {
                if (album == null) {
                    continue;
                }
                values.clear();
                // Copies the server group id onto every image row that carries the album's
                // client-side group id, so images inserted before the album had a server id get
                // linked to it.
                values.put(
                    "group_id",
                    Long.valueOf(album.getGroupId()));
                int affectedCols = db.update(
                    "shared_image",
                    values,
                    "client_group_id = ?",
                    new String[] {
                        album.getClientGroupId()
                    });
                msyrcCount += affectedCols;
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "syncGroupId2SharedImage failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return msyrcCount > 0;
    }

    /**
     * 更新文件
     *
     * @param files
     */
    public int updateImageFiles(List<ImageFile> files) {
        // Fills in file_id and route_sn for rows whose full_path equals the file's original path,
        // and returns how many files matched at least one row.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return 0;
        }
        int updated = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (ImageFile file : files) {
                if (file == null) {
                    continue;
                }
                values.clear();
                values.put("file_id", file.mFileid);
                values.put("route_sn", file.mRouteSn);
                int updatedCols = db.update(
                        "shared_image",
                        values,
                        "full_path = ?",
                        new String[] {
                            String.valueOf(file.mOriginalData)
                        });
                if (updatedCols > 0) {
                    updated++;
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return updated;
    }

    /**
     * 更新本地图片记录
     *
     * @param shareImages 本地图片列表
     * @return 更新图片张数
     */
    public int updateImages(List<SharedImageEntity> shareImages) {
        // Rewrites only key, shared_id, dirty and deleted for the row matched by key; every other
        // column is left as it is.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return 0;
        }
        int updated = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (SharedImageEntity shareImage : shareImages) {
                if (shareImage == null) {
                    continue;
                }
                // fillDirtyValues clears values first, so reusing one ContentValues across the
                // loop carries nothing over from the previous image.
                fillDirtyValues(shareImage, values);
                int affectedCols = db.update(
                    "shared_image",
                    values,
                    "key = ?",
                    new String[] {
                        String.valueOf(shareImage.getKey())
                    });
                if (affectedCols > 0) {
                    updated++;
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return updated;
    }

    /**
     * 添加共享相册图片
     *
     * @param shareImages 共享相册图片
     * @param dynamicContent 动态内容
     * @return 添加图片张数
     */
    public int insertImages(List<SharedImageEntity> shareImages,
                                   String dynamicContent) {
        // The first pass counts media over the whole batch and the second inserts each row stamped
        // with those batch totals. Example: two photos and one video give every inserted row
        // imageCount 2 and videoCount 1.
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return 0;
        }
        int inserted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            int imageCount = 0;
            int videoCount = 0;
            for (SharedImageEntity entity : shareImages) {
                if (entity == null) {
                    continue;
                }
                // Media type 3 counts as video; any other value, including unknown ones, counts as
                // an image.
                if (3 == entity.getMediaType()) {
                    videoCount++;
                } else {
                    imageCount++;
                }
            }

            for (SharedImageEntity shareImage : shareImages) {
                if (shareImage == null) {
                    continue;
                }
                // The order matters: fillImageValues clears values and writes share_content and
                // share_info from the entity, and fillShareCounts must come after it to overwrite
                // those two columns with the batch counts and dynamic content.
                fillImageValues(shareImage, values);
                fillShareCounts(shareImage, values, imageCount, videoCount, dynamicContent);
                long id = db.insert(
                    "shared_image",
                    null,
                    values);
                // insert returns -1 when it fails, so only real row ids are counted.
                if (id > 0) {
                    inserted++;
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "insertImage failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return inserted;
    }

    /**
     * Changes the entity itself as well as values: it sets the batch image and video counts and
     * the content on the entity, then serializes a ShareInfo with group id, share time, index,
     * content, counts and size into share_info JSON. readImageEntity later reads counts, time and
     * index back from that JSON.
     */
    private void fillShareCounts(SharedImageEntity imageEntity, ContentValues values,
                        int imageCount, int videoCount, String dynamicContent) {
        if (imageEntity == null || values == null) {
            LogUtil2.error(TAG, "imageEntity = " + imageEntity + ", values = " + values);
            return;
        }
        // Logs at error level on every inserted image, even though nothing has failed.
        LogUtil2.error(TAG, "imageCount = " + imageCount + ", videoCount = " + videoCount
                + ", dynamicContent = " + dynamicContent);
        imageEntity.setImageCount(imageCount);
        imageEntity.setVideoCount(videoCount);
        imageEntity.setShareContent(dynamicContent);

        values.put("share_content", imageEntity.getShareContent());
        //同步数据库中的info信息
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setClientGroupId(imageEntity.getClientGroupId());
        shareInfo.setShareTime(imageEntity.getShareTime());
        shareInfo.setShareIndex(imageEntity.getShareIndex());
        shareInfo.setShareContent(imageEntity.getShareContent());
        shareInfo.setImageCount(imageEntity.getImageCount());
        shareInfo.setVideoCount(imageEntity.getVideoCount());
        shareInfo.setSize(imageEntity.getSize());
        imageEntity.setShareInfo(com.android.ex.chips.util.CloudUtils.toJson(shareInfo));
        values.put("share_info", imageEntity.getShareInfo());
    }

    /**
     * Applies server records to existing rows: each packet is converted by
     * SharedImageConverter.fromPacket and written as a full row matched on shared_id. Packets that
     * touched a row are added to notify so the caller can report them. A null results returns
     * before the unlock check.
     */
    public void updateRawImagesForRecovery(ArrayList<Packet<?>> notify,
                                           PacketFactory packetFactory,
                                           PacketArray<?> results) {
        if (results == null) {
            return;
        }

        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = results.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < count; i++) {
                Packet<?> message = results.get(i);
                SharedImageEntity image =
                    SharedImageConverter.fromPacket(packetFactory, message);
                // fillImageValues does not write thumb_local_path, deleted or dirty, so those
                // local columns keep their current values on update.
                fillImageValues(image, values);
                int affectedCols = db.update(
                    "shared_image",
                    values,
                    "shared_id = ?",
                    new String[] {
                        image.getShareId()
                    });

                if (affectedCols > 0) {
                    notify.add(message);
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "updateRawSharedImageForRecovery failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Inserts one row per server packet and adds the packet to notify only when insert returns a
     * positive row id; on insert the columns fillImageValues leaves out take the table defaults.
     */
    public void insertRawImagesForRecovery(ArrayList<Packet<?>> notify,
                                           PacketFactory packetFactory,
                                           PacketArray<?> results) {
        if (results == null) {
            return;
        }

        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = results.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < count; i++) {
                Packet<?> message = results.get(i);
                SharedImageEntity image = SharedImageConverter.fromPacket(packetFactory, message);
                fillImageValues(image, values);
                long 
                id = db.insert(
                    "shared_image",
                    null,
                    values);

                if (id > 0) {
                    notify.add(message);
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "insertImage failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * whereClause is raw SQL with no bind arguments, so the caller has to escape any values in it.
     * Returns a map from shared_id to key built from rows where both are non-empty; on a duplicate
     * shared_id the later row replaces the earlier one. Returns null when the user is locked, no
     * row matches, or the query fails.
     */
    public HashMap<String, String> queryKeyByShareIdMap(String whereClause) {
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return null;
        }
        HashMap<String, String> sharedictionary = null;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try (Cursor cursor = database.query(
            "shared_image",
            null,
            whereClause,
            null,
            null,
            null,
            null)) {
            if (cursor != null && cursor.moveToFirst()) {
                sharedictionary = new HashMap<String, String>();
                do {
                    String localsharekey = cursor.getString(cursor.getColumnIndex(
                        "key"));
                    String imageshareid = cursor.getString(cursor.getColumnIndex(
                        "shared_id"));
                    if (!TextUtils.isEmpty(localsharekey) && !TextUtils.isEmpty(imageshareid)) {
                        sharedictionary.put(imageshareid, localsharekey);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        }
        return sharedictionary;
    }

    /**
     * An empty fileId is rejected before the unlock check. A null localPath stores NULL in
     * thumb_local_path. Returns true if at least one row with that file_id was updated.
     */
    public boolean updateThumbLocalPath(String fileId, String localPath) {
        if (TextUtils.isEmpty(fileId)) {
            LogUtil2.error(TAG, "fileId = " + fileId + ", localPath = " + localPath);
            return false;
        }
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return false;
        }
        boolean updated = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("thumb_local_path", localPath);
            int updatedRows = db.update(
                    "shared_image",
                    values,
                    "file_id = ?",
                    new String[] {
                            fileId
                    });
            if (updatedRows > 0) {
                updated = true;
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return updated;
    }

    /**
     * Matches rows on shared_id only; packets are converted with fromRawPacket(message, false)
     * rather than through packetFactory. Removed packets are added to notify.
     */
    public void deleteRawImagesForRecovery(ArrayList<Packet<?>> notify,
                                           PacketFactory packetFactory,
                                           PacketArray<?> results) {
        LogUtil2.info(TAG, "deleteRawSharedImageForRecovery()");
        if (results == null) {
            return;
        }
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = results.size();
            ContentValues values = new ContentValues();
            for (int i = 0; i < count; i++) {
                Packet<?> message = results.get(i);
                SharedImageEntity image = SharedImageConverter.fromRawPacket(message, false);
                fillImageValues(image, values);
                int affectedCols = db.delete(
                    "shared_image",
                    "shared_id = ?",
                    new String[] {
                        image.getShareId()
                    });

                if (affectedCols > 0) {
                    notify.add(message);
                }
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "insertImage failed. SQLiteException",
                e);
        } finally {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Returns the first matching row only, or null when the user is locked, nothing matches, or
     * the read fails.
     */
    public SharedImageEntity queryImageByShareId(String shareId) {
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return null;
        }
        SharedImageEntity shareImage = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(
            "shared_image",
            null,
            "shared_id = ?",
            new String[] {
                shareId
            },
            null,
            null,
            null)) {
            if (cursor != null && cursor.moveToFirst()) {
                shareImage = readImageEntity(cursor);
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        }
        return shareImage;
    }

    /**
     * Booleans go in as Boolean values, which SQLite stores as 1 or 0; readImageEntity reads them
     * back by comparing with 1.
     */
    private void fillDirtyValues(SharedImageEntity image, ContentValues values) {
        values.clear();
        values.put("key", image.getKey());
        values.put("shared_id", image.getShareId());
        values.put("dirty", image.isDirty());
        values.put("deleted", image.isDeleted());
    }

    /**
     * Clears values and then writes every column mapped from the entity except thumb_local_path,
     * deleted and dirty, so both insert and update paths start from an empty set of values.
     */
    private void fillImageValues(SharedImageEntity imageEntity, ContentValues values) {
        values.clear();
        values.put("key", imageEntity.getKey());
        values.put("client_group_id", imageEntity.getClientGroupId());
        values.put("shared_id", imageEntity.getShareId());
        values.put("group_id", Long.valueOf(imageEntity.getGroupId()));
        values.put("full_path", imageEntity.getFullPath());
        values.put("share_user_id", imageEntity.getShareUserId());
        values.put("md5", imageEntity.getMd5());
        values.put("size", Long.valueOf(imageEntity.getSize()));
        values.put("file_info", imageEntity.getFileInfo());
        values.put("share_info", imageEntity.getShareInfo());
        values.put("media_type", Integer.valueOf(imageEntity.getMediaType()));
        values.put("share_time", Long.valueOf(imageEntity.getShareTime()));
        values.put("share_index", Integer.valueOf(imageEntity.getShareIndex()));
        values.put("share_content", imageEntity.getShareContent());
        values.put("create_time", Long.valueOf(imageEntity.getCreateTime()));
        values.put("file_id", imageEntity.getFileId());
        values.put("route_sn", imageEntity.getRouteSn());
        // Stored as 1 or 0 so that readImageEntity's comparison with 1 recovers the flag.
        values.put("is_belong", imageEntity.isBelong() ? 1 : 0);
    }

    /**
     * group is bound as text against group_id; SQLite type affinity lets the comparison work when
     * the column holds integers. Only the first matching row is returned.
     */
    public SharedImageEntity queryImageByGroupAndShareId(String group, String shareId) {
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return null;
        }
        SharedImageEntity shareImage = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(
            "shared_image",
            null,
            "group_id = ? AND shared_id = ?",
            new String[] {
                group, shareId
            },
            null,
            null,
            null)) {
            if (cursor != null && cursor.moveToFirst()) {
                shareImage = readImageEntity(cursor);
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        }

        return shareImage;
    }

    /**
     * Thin pass-through to SQLiteDatabase.query on shared_image. readImageEntity reads every
     * column by name, so a projection that leaves one out makes the read throw; the exception is
     * logged and whatever was read so far is returned. Returns null, not an empty list, when the
     * user is locked or no row matches.
     */
    public ArrayList<SharedImageEntity> queryImages(String[] projection, String where,
            String[] selectionArgs,
            String groupBy, String having,
            String sortOrder) {
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return null;
        }
        ArrayList<SharedImageEntity> result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(
            "shared_image",
            projection,
            where,
            selectionArgs,
            groupBy,
            having,
            sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = new ArrayList<SharedImageEntity>();
                do {
                    result.add(readImageEntity(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                TAG,
                "deleteImageWithShareId failed. SQLiteException",
                e);
        }
        return result;
    }

    /**
     * 删除共享相册图库回收站图片
     *
     * @param files 回收站图片
     */
    public void deleteRecycledImages(List<ImageFile> files) {
        // A null or empty list returns before anything is logged or opened.
        if (files == null || files.size() <= 0) {
            return;
        }
        LogUtil2.info(TAG, "ShareGalleryRecycleImage delete files sieze = " + files.size());
        if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
            return;
        }
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        List<String> selectionArgs = new ArrayList<String>();
        // Builds an SQL IN list from the md5 of each file whose mRecycle is non-zero; files
        // without an md5 are skipped. Each value goes through appendEscapedSQLString, so it
        // becomes a quoted literal in the clause.
        for (int i = 0; i < files.size(); i++) {
            if(files.get(i).mMd5 == null) {
                continue;
            }
            if(files.get(i).mRecycle != 0) {
                if (files.get(i).mMd5 != null) {
                    selectionArgs.add(files.get(i).mMd5);
                    // 只在已有元素后追加分隔符
                    if (whereClause.length() > 1) {
                        whereClause.append(" , ");
                    }
                    DatabaseUtils.appendEscapedSQLString(whereClause, files.get(i).mMd5);
                }
            }
        } // end for
        whereClause.append(")");
        String[] pro = new String[selectionArgs.size()];
        selectionArgs.toArray(pro);
        ArrayList<SharedImageEntity> serverShareImageEntities = new ArrayList<SharedImageEntity>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor cursor = db.query(
                "shared_image",
                null,
                "md5 IN " + whereClause.toString(),
                null,
                null,
                null,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SharedImageEntity shareImageEntity = readImageEntity(cursor);
                    serverShareImageEntities.add(shareImageEntity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.errorWithThrowable(
                    TAG,
                    "deleteGalleryRecycleImage failed. SQLiteException",
                        e);
        }

        // Local-only images without a shared_id are deleted outright, while uploaded ones are
        // flagged deleted and dirty so the next sync removes them on the server.
        for (SharedImageEntity galleryImage : serverShareImageEntities) {
            if (TextUtils.isEmpty(galleryImage.getShareId())) {
                LogUtil2.warn(
                        TAG,
                        "do not has shareid, delete share image meta data");

                String md5 = galleryImage.getMd5();
                // The unlock state is checked again for each image, so a lock that starts partway
                // through skips the remaining local deletes.
                if (!CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
                        continue;
                }
                SQLiteDatabase dbDelete = dbHelper.getWritableDatabase();
                // The extra shared_id check removes only rows with that md5 that were never
                // uploaded, leaving uploaded copies with the same md5 untouched.
                dbDelete.delete(
                        "shared_image",
                        "md5=? AND (shared_id IS NULL OR shared_id = '')",
                        new String[] {
                                md5
                        });
            } else {
                // 已上传的图片只标记删除，等待同步
                LogUtil2.warn(
                        TAG,
                        "has shareid, change share image meta data");

                String shareId = galleryImage.getShareId();
                if (CloudDeviceInfo.isUserUnlocked(CloudApplication.appContext)) {
                    SQLiteDatabase db1 = dbHelper.getWritableDatabase();
                    db1.beginTransaction();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("deleted", String.valueOf(1));
                        values.put("dirty", String.valueOf(1));
                        db1.update("shared_image",
                                values,
                                "shared_id"
                                        + " = ?",
                                new String[] {
                                        shareId
                                });
                    } catch (Exception e) {
                        LogUtil2.errorWithThrowable(
                                TAG,
                                "updateRecyclImage failed. SQLiteException",
                                e);
                    } finally {
                        db1.setTransactionSuccessful();
                        db1.endTransaction();
                    }
                }
                // Requests an album_share sync for each uploaded image, even when the user was
                // locked and no row was flagged.
                AppComponentImpl.getInstance().getSyncManager().requestSync(
                        "album_share",
                        0,
                        65536);
            }
        }
    }

    /**
     * Requires a cursor positioned on a row that includes every column read here. width and height
     * come from parsing the file_info JSON. Image and video counts, share time and share index
     * come from the share_info JSON, not from columns, so the share_time column is never read
     * back. size is taken from its own column.
     */
    private SharedImageEntity readImageEntity(Cursor cursor) {
        SharedImageEntity shareImage = new SharedImageEntity();
        shareImage.setKey(cursor.getString(cursor.getColumnIndex(
            "key")));
        shareImage.setClientGroupId(cursor.getString(cursor.getColumnIndex(
                "client_group_id")));
        shareImage.setShareId(cursor.getString(cursor.getColumnIndex(
            "shared_id")));
        shareImage.setGroupId(cursor.getLong(cursor.getColumnIndex(
            "group_id")));
        shareImage.setShareUserId(cursor.getString(cursor.getColumnIndex(
            "share_user_id")));
        shareImage.setMd5(cursor.getString(cursor.getColumnIndex(
            "md5")));
        shareImage.setFullPath(cursor.getString(cursor.getColumnIndex(
            "full_path")));
        shareImage.setSize(cursor.getLong(cursor.getColumnIndex(
            "size")));
        shareImage.setFileInfo(cursor.getString(cursor.getColumnIndex(
            "file_info")));
        shareImage.setShareInfo(cursor.getString(cursor.getColumnIndex(
            "share_info")));
        shareImage.setShareContent(cursor.getString(cursor.getColumnIndex(
            "share_content")));
        shareImage.setMediaType(cursor.getInt(cursor.getColumnIndex(
            "media_type")));
        shareImage.setCreateTime(cursor.getLong(cursor.getColumnIndex(
                "create_time")));
        shareImage.setFileId(cursor.getString(cursor.getColumnIndex(
                "file_id")));
        shareImage.setRouteSn(cursor.getString(cursor.getColumnIndex(
                "route_sn")));
        shareImage.setBelong(cursor.getInt(cursor.getColumnIndex(
                "is_belong")) == 1);
        shareImage.setThumbLocalPath(cursor.getString(cursor.getColumnIndex(
                "thumb_local_path")));
        // Flags count as set only when the stored value is exactly 1; any other value reads as
        // false.
        shareImage.setDeleted(cursor.getInt(cursor.getColumnIndex(
            "deleted")) == 1);
        shareImage.setDirty(cursor.getInt(cursor.getColumnIndex(
            "dirty")) == 1);

        OrientationHelper orientation = OrientationHelper.parse(shareImage.getFileInfo());
        shareImage.setWidth(orientation.width);
        shareImage.setHeight(orientation.height);
        ShareInfo shareInfo = ShareInfo.parse(shareImage.getShareInfo());
        shareImage.setImageCount(shareInfo.getImageCount());
        shareImage.setShareTime(shareInfo.getShareTime());
        shareImage.setShareIndex(shareInfo.getShareIndex());
        shareImage.setVideoCount(shareInfo.getVideoCount());
        return shareImage;
    }
}
