/*
 * Reads and writes rows of the SQLite table "cloud_disk_restore_data" and converts each row to and
 * from a CloudFileEntity. The class is a lazily created singleton that holds one database handle,
 * opened through CloudDiskDbManager on first use and kept until dispose() closes it. Every public
 * data method is synchronized on the instance, so the methods take turns using that handle.
 * Inserts and deletes run inside a transaction and report false only when no database is
 * available, the input is empty (for the batch insert) or the statement throws. Queries never
 * return null and list rows by updateTime, newest first.
 */
package com.nearme.clouddisk.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.data.bean.list.CloudFileEntity;

import java.util.ArrayList;
import java.util.List;

public class CloudDiskDbRestoreHelper {
    private static final String TAG = "CloudDiskDbRestoreHelper";
    private final Object CLOUD_DISK_LIST_DBLOCK = new Object();
    private final Object CLOUD_DISK_TRANSFER_DBLOCK = new Object();
    @SuppressLint("StaticFieldLeak")
    private static volatile CloudDiskDbRestoreHelper sInstance = null;
    /**
     * Cached handle: null until getDatabase() first gets one from the manager, and null again
     * after dispose().
     */
    private SQLiteDatabase mDb = null;

    private CloudDiskDbRestoreHelper() {
    }

    /**
     * Reads the row the cursor is currently on, so the caller must already have moved it onto a
     * row; a null cursor yields null rather than an entity.
     */
    private CloudFileEntity buildCloudFileEntity(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CloudFileEntity cloudFileEntity = new CloudFileEntity();
        cloudFileEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
        cloudFileEntity.setPageId(cursor.getString(cursor.getColumnIndex("pageId")));
        cloudFileEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        cloudFileEntity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        cloudFileEntity.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
        cloudFileEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        cloudFileEntity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        cloudFileEntity.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        cloudFileEntity.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
        cloudFileEntity.setBucket(cursor.getString(cursor.getColumnIndex("bucket")));
        cloudFileEntity.setDeleteTime(cursor.getLong(cursor.getColumnIndex("deletetime")));
        cloudFileEntity.setRemainDays(cursor.getString(cursor.getColumnIndex("remaindays")));
        return cloudFileEntity;
    }

    /**
     * Mirror of buildCloudFileEntity: the keys, including the lowercase "deletetime" and
     * "remaindays", must match the column names read there, or restored rows would come back with
     * empty fields.
     */
    private ContentValues buildDiskListCv(CloudFileEntity cloudFileEntity) {
        if (cloudFileEntity == null) {
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", cloudFileEntity.getId());
        contentValues.put("pageId", cloudFileEntity.getPageId());
        contentValues.put("title", cloudFileEntity.getTitle());
        contentValues.put("size", Long.valueOf(cloudFileEntity.getSize()));
        contentValues.put("fileType", Integer.valueOf(cloudFileEntity.getFileType()));
        contentValues.put("createTime", Long.valueOf(cloudFileEntity.getCreateTime()));
        contentValues.put("updateTime", Long.valueOf(cloudFileEntity.getUpdateTime()));
        contentValues.put("md5", cloudFileEntity.getMd5());
        contentValues.put("fileId", cloudFileEntity.getFileId());
        contentValues.put("deletetime", Long.valueOf(cloudFileEntity.getDeleteTime()));
        contentValues.put("remaindays", cloudFileEntity.getRemainDays());
        contentValues.put("bucket", cloudFileEntity.getBucket());
        return contentValues;
    }

    /**
     * If openDatabase() returns null, mDb stays null and the open is tried again on the next call.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (this.mDb == null) {
            this.mDb = CloudDiskDbManager.getInstance().openDatabase();
        }
        return this.mDb;
    }

    /**
     * The volatile field lets the first, unlocked check skip the lock once an instance exists; the
     * second check stops two threads that both saw null from each creating one.
     */
    public static CloudDiskDbRestoreHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskDbRestoreHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskDbRestoreHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Deletes every row whose id is in the list inside one transaction; the count of deleted rows
     * is ignored, so matching nothing still returns true.
     */
    public synchronized boolean deleteEntities(List<String> ids) {
        LogUtil2.debug(TAG, String.format("delete fid = %s", String.valueOf(ids)));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        // One placeholder per id followed by a comma; for two ids this builds "id IN (?,?," and
        // the replace below turns the trailing comma into ")", giving "id IN (?,?)".
        StringBuilder whereClause = new StringBuilder("id IN (");
        for (String id : ids) {
            whereClause.append("?");
            whereClause.append(",");
        }
        String where = whereClause.replace(whereClause.length() - 1, whereClause.length(), ")").toString();
        // The arguments stay in list order, so each id binds to its own placeholder.
        String[] whereArgs = ids.toArray(new String[0]);
        try {
            try {
                db.beginTransaction();
                db.delete("cloud_disk_restore_data", where, whereArgs);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
                // Returning here still runs the finally block, and since the transaction was never
                // marked successful, endTransaction rolls it back.
                return false;
            }
            // a failure here is only logged; the delete still counts as done
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, String.valueOf(e));
        } finally {
            // Closes the transaction on every path; it commits only if setTransactionSuccessful
            // was reached.
            db.endTransaction();
        }
        return true;
    }

    /**
     * Removes all rows of one page in a single statement; like deleteEntities it returns true even
     * when no row matches.
     */
    public synchronized boolean deleteEntitiesByPageId(String pageId) {
        LogUtil2.debug(TAG, String.format("delete pageId = %s", pageId));
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        String[] whereArgs = new String[]{pageId};
        String whereClause = "pageId=?";
        try {
            try {
                db.beginTransaction();
                db.delete("cloud_disk_restore_data", whereClause, whereArgs);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Only asks the manager to close when this helper holds a handle; clearing mDb makes the next
     * getDatabase() call open the database again.
     */
    public synchronized void dispose() {
        if (this.mDb != null) {
            CloudDiskDbManager.getInstance().closeDatabase();
            this.mDb = null;
        }
    }

    /**
     * Inserts the whole batch in one transaction. An exception rolls back rows already inserted
     * and returns false. SQLiteDatabase.insert returns -1 rather than throwing when a row fails a
     * constraint, and that result is ignored here, so such a row is skipped while the rest still
     * commit.
     */
    public synchronized boolean insertEntities(@NonNull List<CloudFileEntity> entities) {
        SQLiteDatabase db;
        LogUtil2.debug(TAG, String.format("insert entities = %s", CloudUtils.toJson(entities)));
        db = getDatabase();
        if (db == null || CloudUtils.isEmpty(entities)) {
            return false;
        }
        boolean flag = true;
        try {
            try {
                db.beginTransaction();
                for (CloudFileEntity entity : entities) {
                    db.insert("cloud_disk_restore_data", null, buildDiskListCv(entity));
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Same pattern for a single row. The ContentValues are built before the transaction begins,
     * and insert's -1 result is not checked, so true means only that nothing threw.
     */
    public synchronized boolean insertEntity(@NonNull CloudFileEntity entity) {
        SQLiteDatabase db;
        LogUtil2.debug(TAG, String.format("insert entity = %s", CloudUtils.toJson(entity)));
        db = getDatabase();
        if (db == null) {
            return false;
        }
        boolean flag = true;
        try {
            try {
                ContentValues cv = buildDiskListCv(entity);
                db.beginTransaction();
                db.insert("cloud_disk_restore_data", null, cv);
            } catch (Exception e) {
                LogUtil2.error(TAG, String.valueOf(e));
                return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil2.error(TAG, String.valueOf(e));
        } finally {
            db.endTransaction();
        }
        return flag;
    }

    /**
     * Looks up rows by id using the same placeholder-list construction as deleteEntities and
     * returns them newest first by updateTime.
     */
    @NonNull
    public synchronized List<CloudFileEntity> queryByIds(List<String> ids) {
        List<CloudFileEntity> result = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder("id IN (");
            for (String id : ids) {
                whereClause.append("?");
                whereClause.append(",");
            }
            whereClause = new StringBuilder(whereClause.replace(whereClause.length() - 1, whereClause.length(), ")").toString());
            String[] whereArgs = ids.toArray(new String[0]);
            cursor = db.query("cloud_disk_restore_data", null, whereClause.toString(), whereArgs, null, null, "updateTime desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(buildCloudFileEntity(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // Normal path: the cursor is closed once the whole result has been read.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the rows of one page with folders before files, each group keeping the
     * updateTime-descending order of the query.
     */
    public synchronized List<CloudFileEntity> queryByPageId(@NonNull String pageId) {
        LogUtil2.debug(TAG, String.format("queryEntityById pageId = %s", pageId));
        List<CloudFileEntity> fileList = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return fileList;
        }
        String[] whereArgs = new String[]{pageId};
        String whereClause = "pageId=?";
        Cursor cursor = null;
        try {
            cursor = db.query("cloud_disk_restore_data", null, whereClause, whereArgs, null, null, "updateTime desc");
            if (cursor != null && cursor.moveToFirst()) {
                // Holds folders apart so they can be put in front of files; for rows A (file), B
                // (folder), C (file) the result is B, A, C.
                List<CloudFileEntity> folderTemp = new ArrayList<>();
                do {
                    CloudFileEntity cloudFileEntity = buildCloudFileEntity(cursor);
                    if (cloudFileEntity.isDir()) {
                        folderTemp.add(cloudFileEntity);
                    } else {
                        fileList.add(cloudFileEntity);
                    }
                } while (cursor.moveToNext());
                // folders are listed before files
                fileList.addAll(0, folderTemp);
            }
        } catch (Exception e) {
            // The exception is logged and execution falls through to the close below, so the
            // caller gets the rows collected so far, possibly without the folders, which are only
            // added once the loop finishes.
            LogUtil2.error(TAG, String.valueOf(e));
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return fileList;
    }
}
