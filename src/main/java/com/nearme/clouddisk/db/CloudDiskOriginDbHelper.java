/*
 * Keeps a local SQLite cache of cloud-disk entries in table "cloud_disk_data", one row per entry
 * keyed by its string id and grouped by pageId, the id of the directory that holds it. One lazily
 * created instance opens the database through CloudDiskDbManager on first use and keeps the handle
 * until dispose. Each write runs in a transaction; adding, removing or moving entries also adjusts
 * the parent directory row's size, which is kept as a child count. Writers call one another, so
 * their transactions nest inside the caller's transaction. Errors are logged and reported as
 * false, null or an empty list rather than thrown.
 */
package com.nearme.clouddisk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskOriginDbHelper {

    private static final String TAG = "CloudDiskOriginDbHelper";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CloudDiskOriginDbHelper sInstance;
    /**
     * Null until the first getDatabase call and reset to null by dispose; every query and write in
     * this class goes through this one handle.
     */
    private SQLiteDatabase mDb;
    private final Object mOriginDbLock = new Object();
    /**
     * Set to true whenever a size is written or a directory row is rewritten; inside this class it
     * is only cleared when a caller passes false to setDirty.
     */
    private boolean mIsDirty = false;

    private CloudDiskOriginDbHelper() {
        // empty
    }

    /**
     * Reads the row the cursor is already positioned on, looking each column up by name, so
     * callers must move the cursor first; a null cursor gives null.
     */
    private CloudFileEntity buildCloudFileEntity(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CloudFileEntity fileListResultEntity = new CloudFileEntity();
        fileListResultEntity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        fileListResultEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
        fileListResultEntity.setPageId(cursor.getString(cursor.getColumnIndex("pageId")));
        fileListResultEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        fileListResultEntity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        fileListResultEntity.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
        fileListResultEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        fileListResultEntity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        fileListResultEntity.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        fileListResultEntity.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
        fileListResultEntity.setBucket(cursor.getString(cursor.getColumnIndex("bucket")));
        return fileListResultEntity;
    }

    /**
     * Clears the reused ContentValues first so no column is left over from the previous entity.
     * _id is never written, so SQLite assigns it on insert and updates leave it unchanged; a null
     * entry returns null and leaves cv as it was.
     */
    private ContentValues buildDiskListCv(CloudFileEntity entry, @NonNull ContentValues cv) {
        if (entry == null) {
            return null;
        }
        cv.clear();
        cv.put("id", entry.getId());
        cv.put("pageId", entry.getPageId());
        cv.put("title", entry.getTitle());
        cv.put("size", entry.getSize());
        cv.put("fileType", entry.getFileType());
        cv.put("createTime", entry.getCreateTime());
        cv.put("updateTime", entry.getUpdateTime());
        cv.put("md5", entry.getMd5());
        cv.put("fileId", entry.getFileId());
        cv.put("bucket", entry.getBucket());
        return cv;
    }

    /**
     * Opens the database once and then returns the cached handle until dispose clears it.
     */
    private SQLiteDatabase getDatabase() {
        if (this.mDb == null) {
            this.mDb = CloudDiskDbManager.getInstance().openDatabase();
        }
        return this.mDb;
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static CloudDiskOriginDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskOriginDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskOriginDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Deletes the listed rows and lowers the size of pageId's row by ids.size(), the number
     * requested rather than the number of rows actually deleted. Both steps share one transaction.
     */
    public boolean deleteEntitiesByIds(List<String> ids, String pageId) {
        LogUtil2.debug(TAG, String.format("delete fid = %s", ids));
        boolean ret = false;
        SQLiteDatabase database = getDatabase();
        if (database == null) return false;
        StringBuilder stringBuilder = new StringBuilder("id IN (");
        for (String id : ids) {
            // Each id is quoted and embedded quotes are doubled, so ["a", "b'c"] becomes id IN
            // ('a','b''c',; a null id becomes the text 'null'.
            stringBuilder.append("'").append(String.valueOf(id).replace("'", "''")).append("'").append(",");
        }
        // Swaps the trailing comma for the closing parenthesis. With an empty list the "(" itself
        // is replaced, the delete throws, and the method returns false.
        String whereClause = stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), ")").toString();
        try {
            database.beginTransaction();
            database.delete("cloud_disk_data", whereClause, null);
            // Runs on the same connection inside the open transaction, so it already sees the
            // delete above.
            CloudFileEntity pageEntity = this.queryById(pageId);
            // The parent is adjusted only when it is a directory and its id is not "-1".
            // updateOrInsertEntity finds the existing row, overwrites it and raises the dirty
            // flag.
            if (pageEntity != null && !TextUtils.equals("-1", pageEntity.getId()) && pageEntity.isDir()) {
                pageEntity.setSize(pageEntity.getSize() - ids.size());
                this.updateOrInsertEntity(pageEntity);
            }
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Removes every row whose pageId matches and leaves the parent's size alone. It returns true
     * even when no row matched.
     */
    public boolean deleteEntitiesByPageId(String pageId) {

        LogUtil2.debug(TAG, String.format("delete pageId = %s", pageId));
        boolean ret = false;
        SQLiteDatabase database = getDatabase();
        if (database == null) return false;
        String selection = "pageId=?";
        String[] selectionArgs = new String[]{pageId};
        try {
            database.beginTransaction();
            database.delete("cloud_disk_data", selection, selectionArgs);
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Asks the manager to close the database and drops the handle, so the next call to getDatabase
     * opens a fresh one.
     */
    public void dispose() {
        if (this.mDb != null) {
            CloudDiskDbManager.getInstance().closeDatabase();
            this.mDb = null;
        }
    }

    /**
     * Inserts the list with one reused ContentValues in a single transaction and does not touch
     * any parent size. An empty list returns false before any transaction starts.
     */
    public boolean insertEntityList(@NonNull List<CloudFileEntity> entities) {
        LogUtil2.debug(TAG, String.format("insert entities = %s", CloudUtils.toJson(entities)));
        boolean ret = false;
        SQLiteDatabase database = getDatabase();
        if (database == null || CloudUtils.isEmpty(entities)) {
            return false;
        }
        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            for (CloudFileEntity fileListResultEntity : entities) {
                this.buildDiskListCv(fileListResultEntity, cv);
                // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                // throwing, so a row that fails here does not make the method return false.
                database.insert("cloud_disk_data", null, cv);
            }
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Inserts one row in its own transaction, which nests when it is called from
     * updateOrInsertEntity. It does not touch the parent's size.
     */
    public boolean insertSingleEntity(@NonNull CloudFileEntity entity) {
        boolean ret = false;
        LogUtil2.debug(TAG, String.format("insert entity = %s", CloudUtils.toJson(entity)));
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        try {
            ContentValues cv = new ContentValues();
            this.buildDiskListCv(entity, cv);
            database.beginTransaction();
            database.insert("cloud_disk_data", null, cv);
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    /**
     * Overwrites each listed entity's row, which carries its new pageId, and then shifts the child
     * count from oldParentId to newParentId, all in one transaction.
     */
    public boolean moveEntities(@NonNull List<CloudFileEntity> entities, String oldParentId, String newParentId) {
        LogUtil2.debug(TAG, String.format("updateOrInsertEntity entities = %s", CloudUtils.toJson(entities)));
        SQLiteDatabase database = getDatabase();
        if (database == null || CloudUtils.isEmpty(entities)) {
            return false;
        }
        boolean ret = false;
        Cursor cursor = null;
        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            for (CloudFileEntity entity : entities) {
                String whereClause = "id=?";
                String[] whereArgs = new String[]{String.valueOf(entity.getId())};
                cursor = database.query("cloud_disk_data", null, whereClause, whereArgs, null, null, null);
                // Only ids that already have a row are updated; missing ids are logged and
                // skipped.
                if (cursor != null && cursor.moveToFirst()) {
                    this.buildDiskListCv(entity, cv);
                    if (entity.isDir()) {
                        this.setDirty(true);
                    }
                    database.update("cloud_disk_data", cv, whereClause, whereArgs);
                } else {
                    LogUtil2.error(TAG, "moveEntities non exist id = " + entity.getId());
                }
                // Closed on every pass because the variable is reused for the next entity's query.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Counts every listed entity, including any that were skipped as missing above.
            int count = entities.size();
            // update old parent file size
            CloudFileEntity oldParentEntity = this.queryById(oldParentId);
            if (oldParentEntity != null && !TextUtils.equals("-1", oldParentEntity.getId())
                    && oldParentEntity.isDir()) {
                long oldParentNewSize = oldParentEntity.getSize() - count;
                // Clamped at zero, so an old parent of size 2 losing 3 entries ends at 0, not -1.
                this.updateSizeById(oldParentId, (oldParentNewSize < 0) ? 0 : oldParentNewSize);
            }
            // update new parent entity's size
            CloudFileEntity newParentEntity = this.queryById(newParentId);
            if (newParentEntity != null && !TextUtils.equals("-1", newParentEntity.getId())
                    && newParentEntity.isDir()) {
                this.updateSizeById(newParentId, newParentEntity.getSize() + count);
            }
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            // Closes the last cursor when an exception skipped the in-loop close.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Returns the first row whose id matches. It returns null when there is no row, no database or
     * a query error.
     */
    public CloudFileEntity queryById(@NonNull String id) {
        LogUtil2.debug(TAG, String.format("queryById id = %s", id));
        SQLiteDatabase database = this.getDatabase();
        if (database == null) {
            return null;
        }
        String selection = "id=?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = null;
        try {
            cursor = database.query("cloud_disk_data", null, selection, selectionArgs, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CloudFileEntity entity = buildCloudFileEntity(cursor);
            return entity;
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Never returns null: an empty id list or a missing database gives an empty list without
     * running a query.
     */
    @NonNull
    public List<CloudFileEntity> queryByIds(List<String> ids) {
        List<CloudFileEntity> entityList = new ArrayList<CloudFileEntity>();
        SQLiteDatabase database = this.getDatabase();
        if (CloudUtils.isEmpty(ids) || database == null) {
            return entityList;
        }
        Cursor cursor = null;
        try {
            StringBuilder stringBuilder = new StringBuilder("id IN (");
            for (String id : ids) {
                // Same quoting as deleteEntitiesByIds: each id is wrapped in quotes, embedded
                // quotes are doubled, and the trailing comma becomes ")".
                stringBuilder.append("'").append(String.valueOf(id).replace("'", "''")).append("'").append(",");
            }
            String whereClause = stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), ")").toString();
            // Newest updateTime first.
            cursor = database.query("cloud_disk_data", null, whereClause, null, null, null,
                    "updateTime desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CloudFileEntity entity = this.buildCloudFileEntity(cursor);
                    entityList.add(entity);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            // query failed, return what was read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entityList;
    }

    /**
     * Lists the children of pageId, newest updateTime first; on error it returns whatever rows
     * were read before the failure.
     */
    public List<CloudFileEntity> queryByPageId(@NonNull String pageId) {
        LogUtil2.debug(TAG, String.format("queryEntityById pageId = %s", pageId));
        List<CloudFileEntity> entityList = new ArrayList<CloudFileEntity>();
        SQLiteDatabase database = this.getDatabase();
        if (database == null) {
            return entityList;
        }
        String selection = "pageId=?";
        String[] selectionArgs = new String[]{pageId};
        Cursor cursor = null;
        try {
            cursor = database.query("cloud_disk_data", null, selection, selectionArgs, null, null,
                    "updateTime desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CloudFileEntity entity = this.buildCloudFileEntity(cursor);
                    entityList.add(entity);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entityList;
    }

    /**
     * Replaces pageId's children with the given list and sets pageId's size to entities.size(),
     * all inside one outer transaction. If a nested step ends without being marked successful,
     * Android rolls back the whole outer transaction. An empty list is different: insertEntityList
     * returns false before it opens a transaction. In that case the delete and a size of 0 are
     * still committed, yet the method returns false.
     */
    public boolean refreshEntities(String pageId, @NonNull List<CloudFileEntity> entities) {
        LogUtil2.debug(TAG, "refreshEntities pageId = " + pageId + ", entities = " + CloudUtils.toJson(entities));
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        boolean ret = false;
        try {
            database.beginTransaction();
            if (this.deleteEntitiesByPageId(pageId)) {
                ret = this.insertEntityList(entities);
                // Its result is not used, and it refuses a pageId of "-1".
                this.updateSizeById(pageId, entities.size());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }

    /**
     * The only writer of the dirty flag; methods in this class only ever set it to true.
     */
    public void setDirty(boolean dirty) {
        LogUtil2.debug(TAG, "set dirty : " + dirty);
        this.mIsDirty = dirty;
    }

    /**
     * An existing row is overwritten in place and the parent's size is left as is, even if pageId
     * changed. A new row is inserted and its parent directory's size goes up by one, for example
     * from 4 to 5.
     */
    public boolean updateOrInsertEntity(CloudFileEntity entity) {
        LogUtil2.debug(TAG, String.format("updateOrInsertEntity entity = %s", CloudUtils.toJson(entity)));
        SQLiteDatabase database = this.getDatabase();
        if (database == null || entity == null) {
            return false;
        }
        boolean ret = false;
        String whereClause = "id=?";
        String[] whereArgs = new String[]{entity.getId()};
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query("cloud_disk_data", null, whereClause, whereArgs, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                this.buildDiskListCv(entity, cv);
                if (entity.isDir()) {
                    this.setDirty(true);
                }
                database.update("cloud_disk_data", cv, whereClause, whereArgs);
            } else {
                // Starts a nested transaction, so a failure here also rolls back this method's
                // outer transaction when it ends.
                this.insertSingleEntity(entity);
                // update parent entity's size
                CloudFileEntity parentEntity = this.queryById(entity.getPageId());
                if (parentEntity != null && !TextUtils.equals("-1", parentEntity.getId()) && parentEntity.isDir()) {
                    this.setDirty(true);
                    this.updateSizeById(parentEntity.getId(), parentEntity.getSize() + 1);
                }
            }
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            database.endTransaction();
        }
        return ret;
    }

    /**
     * Writes only the size column of the matching row. The id "-1" is refused and returns false.
     */
    public boolean updateSizeById(@NonNull String id, long size) {
        LogUtil2.debug(TAG, "updateSizeById id = " + id);
        if ("-1".equals(id)) {
            return false;
        }
        SQLiteDatabase database = this.getDatabase();
        if (database == null) {
            return false;
        }
        boolean ret = false;
        String whereClause = "id=?";
        String[] whereArgs = new String[]{id};
        ContentValues cv = new ContentValues();
        cv.put("size", size);
        try {
            database.beginTransaction();
            database.update("cloud_disk_data", cv, whereClause, whereArgs);
            // Set even when no row matched the id, because the update's affected-row count is not
            // checked.
            this.setDirty(true);
            ret = true;
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, e + "");
        } finally {
            database.endTransaction();
        }
        return ret;
    }
}
