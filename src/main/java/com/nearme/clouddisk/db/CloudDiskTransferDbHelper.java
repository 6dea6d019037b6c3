/*
 * Holds the database handle for transfer records and converts between CloudTransferEntity objects
 * and rows. A row carries the shared file columns plus transferType, transferStatus, failReason
 * and localPath. One lazily created instance opens the database through CloudDiskDbManager on
 * demand and reopens it whenever the cached handle has been closed.
 */
package com.nearme.clouddisk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.nearme.clouddisk.data.bean.list.CloudFileEntity;
import com.nearme.clouddisk.data.bean.list.CloudTransferEntity;

public class CloudDiskTransferDbHelper {

    private static final String TAG = "CloudDiskTransferDbHelper";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile CloudDiskTransferDbHelper sInstance;
    private SQLiteDatabase mDb;
    private final Object mTransferDbLock = new Object();

    private CloudDiskTransferDbHelper() {
        // empty
    }

    /**
     * Clears the reused ContentValues before filling it, so no column from the previous entry is
     * left over. _id is not written, so SQLite assigns it; a null entry returns null and leaves cv
     * as it was.
     */
    private ContentValues buildTransferCv(CloudTransferEntity entry, @NonNull ContentValues cv) {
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
        cv.put("bucket", entry.getBucket());
        cv.put("fileId", entry.getFileId());
        cv.put("transferType", entry.getTransferType());
        cv.put("transferStatus", entry.getTransferStatus());
        cv.put("failReason", entry.getFailReason());
        cv.put("localPath", entry.getLocalPath());
        return cv;
    }

    /**
     * Builds a CloudTransferEntity from the row the cursor currently points at but returns it as
     * CloudFileEntity, so callers must cast to reach the transfer fields.
     */
    private CloudFileEntity buildTransferEntity(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        CloudTransferEntity entity = new CloudTransferEntity();
        entity.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
        entity.setId(cursor.getString(cursor.getColumnIndex("id")));
        entity.setPageId(cursor.getString(cursor.getColumnIndex("pageId")));
        entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        entity.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
        entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        entity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        entity.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        entity.setBucket(cursor.getString(cursor.getColumnIndex("bucket")));
        entity.setFileId(cursor.getString(cursor.getColumnIndex("fileId")));
        entity.setTransferType(cursor.getInt(cursor.getColumnIndex("transferType")));
        entity.setTransferStatus(cursor.getInt(cursor.getColumnIndex("transferStatus")));
        entity.setFailReason(cursor.getString(cursor.getColumnIndex("failReason")));
        entity.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
        return entity;
    }

    private SQLiteDatabase getDatabase() {
        // Also reopens when the cached handle exists but is no longer open, so a closed connection
        // is never handed out.
        if (this.mDb == null || !this.mDb.isOpen()) {
            this.mDb = CloudDiskDbManager.getInstance().openDatabase();
        }
        return this.mDb;
    }

    public static CloudDiskTransferDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskTransferDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskTransferDbHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Asks the manager to close the database and clears the handle, so the next getDatabase call
     * opens it again.
     */
    public void dispose() {
        if (mDb != null) {
            CloudDiskDbManager.getInstance().closeDatabase();
            mDb = null;
        }
    }
}
