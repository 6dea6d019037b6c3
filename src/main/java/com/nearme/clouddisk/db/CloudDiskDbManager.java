/*
 * Shares one SQLite database among callers of a lazily built singleton. openDatabase and
 * closeDatabase keep a reference count: the first successful open gets the writable database from
 * the nested SQLiteOpenHelper, later opens return that same handle, and the close that brings the
 * count to zero closes it. The helper creates the data and transfer tables and, at schema version
 * 3, rebuilds the transfer table when upgrading from version 2. clearClourDriveData empties both
 * tables, opening and closing the database itself only when no one holds it open.
 */
package com.nearme.clouddisk.db;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.manager.common.CloudDiskManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudDiskDbManager {

    private static final String TAG = "CloudDiskDbManager";

    /**
     * volatile lets getInstance read the reference outside the lock and still never see a
     * half-built instance.
     */
    private volatile static CloudDiskDbManager sInstance;

    private DatabaseHelper mDatabaseHelper;

    private SQLiteDatabase mDatabase;

    /**
     * Counts callers currently holding the database; only openDatabase and closeDatabase change
     * it, both under this object's lock.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    private CloudDiskDbManager() {
        mDatabaseHelper = new DatabaseHelper(CloudDiskManager.getInstance().getContext());
    }

    /**
     * Checks once without the lock for the common case and again inside it, so two threads racing
     * on first use still build only one instance.
     */
    public static CloudDiskDbManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudDiskDbManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudDiskDbManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null while the user is not unlocked, when CloudUtils.checkStorageAvailable() is false, or when the database
     * cannot be opened. Those paths leave the
     * counter unchanged, so a caller that gets null must not call closeDatabase.
     */
    public synchronized SQLiteDatabase openDatabase() {
        Context context = CloudDiskManager.getInstance().getContext();
        if (!CloudDeviceInfo.isUserUnlocked(context)) {
            return null;
        }
        if (!CloudUtils.checkStorageAvailable()) {
            return null;
        }
        // Only the caller that moves the count from 0 to 1 opens; for example A opens (1, opens),
        // B opens (2, reuses), A closes (1), B closes (0, closes).
        if (mOpenCounter.incrementAndGet() == 1) {
            try {
                mDatabase = mDatabaseHelper.getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                try {
                    // test.db is never opened; asking for its path only yields a file inside the
                    // databases directory, whose parent is then cut at the last separator.
                    final String databasePath = CloudDiskManager.getInstance().getContext()
                            .getDatabasePath("test.db").getAbsolutePath();
                    String databaseParent = databasePath
                            .subSequence(0, databasePath.lastIndexOf(File.separator))
                            .toString();
                    LogUtil2.debug(TAG, "database parent:" + databaseParent);
                    if (!new File(databaseParent).exists()) {
                        new File(databaseParent).mkdir();
                    }
                    mDatabase = mDatabaseHelper.getWritableDatabase();
                } catch (Exception databaseE) {
                    LogUtil2.debug(TAG, "SQLiteCantOpenDatabaseException : " + e.getMessage()
                            + ", retry: " + databaseE.getMessage());
                    // Undoes this call's increment so the count returns to 0 and the next
                    // openDatabase tries a fresh open.
                    mOpenCounter.decrementAndGet();
                    return null;
                }
            }
        }
        // When the count was already above 1, this returns the handle opened earlier, the same
        // object every holder shares.
        return mDatabase;
    }

    /**
     * Only the call that drops the count to 0 closes; mDatabase still points at the closed object,
     * which is why clearClourDriveData checks isOpen as well as null.
     */
    public synchronized void closeDatabase() {
        if (mDatabase != null && mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper passes this as newVersion; raising it without a matching branch in
         * onUpgrade leaves existing tables as they are.
         */
        private static final int VERSION = 3;
        private static final String DATABASE_NAME = "cloud_disk.db";
        private static final String CLOUD_DISK_DATA_TABLE_NAME = "cloud_disk_data";
        private static final String CLOUD_DISK_RESTORE_TABLE_NAME = "cloud_disk_restore_data";
        private static final String CLOUD_DISK_TRANSFER_TABLE_NAME = "cloud_disk_transfer";

        private static final String CREATE_CLOUD_DISK_DATA  = "CREATE TABLE "
                + CLOUD_DISK_DATA_TABLE_NAME + "(";
        private static final String CREATE_CLOUD_DISK_RESTORE_DATA = "CREATE TABLE "
                + CLOUD_DISK_RESTORE_TABLE_NAME + "(";
        private static final String CREATE_CLOUD_DISK_TRANSFER_DATA = "CREATE TABLE "
                + CLOUD_DISK_TRANSFER_TABLE_NAME + "(";
        private static final String DROP_CLOUD_TRANSFER_DATA = "DROP TABLE IF EXISTS "
                + CLOUD_DISK_TRANSFER_TABLE_NAME;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createCloudDiskDataDb(db);
            createCloudDiskTransferDb(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion != VERSION) {
                LogUtil2.error(TAG, "updateDatabase, Illegal update request. Got "
                        + newVersion + ", expected " + VERSION);
                throw new IllegalArgumentException();
            } else if (oldVersion > newVersion) {
                LogUtil2.error(TAG, "updateDatabase, Illegal update request: can't downgrade from "
                        + oldVersion + " to " + newVersion + ". Did you forget to wipe data?");
                throw new IllegalArgumentException();
            } else if (oldVersion == 2) {
                updateCloudDiskTransferDbVersion3(db);
            }
        }

        /**
         * Columns declared LONG get numeric affinity under SQLite's type rules, so sizes and times
         * are stored as integers.
         */
        private void createCloudDiskDataDb(SQLiteDatabase db) {
            db.execSQL(CREATE_CLOUD_DISK_DATA
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id TEXT, "
                    + "pageId TEXT, "
                    + "title TEXT, "
                    + "size LONG, "
                    + "fileType INTEGER, "
                    + "createTime LONG, "
                    + "updateTime LONG, "
                    + "md5 TEXT, "
                    + "fileId TEXT, "
                    + "bucket TEXT"
                    + ");");
        }

        private void createCloudDiskRestoreDataDb(SQLiteDatabase db) {
            db.execSQL(CREATE_CLOUD_DISK_RESTORE_DATA
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id TEXT, "
                    + "pageId TEXT, "
                    + "title TEXT, "
                    + "size LONG, "
                    + "fileType INTEGER, "
                    + "createTime LONG, "
                    + "updateTime LONG, "
                    + "md5 TEXT, "
                    + "fileId TEXT, "
                    + "deletetime LONG, "
                    + "remaindays TEXT, "
                    + "bucket TEXT"
                    + ");");
        }

        private void createCloudDiskTransferDb(SQLiteDatabase db) {
            db.execSQL(getCreateTransferTableSQL());
        }

        /**
         * Dropping and recreating loses every transfer row, so records saved under version 2 do
         * not survive the upgrade.
         */
        private void updateCloudDiskTransferDbVersion3(SQLiteDatabase db) {
            LogUtil2.debug(TAG, "updateCloudDiskTransferDbVersion2");
            db.execSQL(DROP_CLOUD_TRANSFER_DATA);
            db.execSQL(getCreateTransferTableSQL());
        }

        private String getCreateTransferTableSQL() {
            return CREATE_CLOUD_DISK_TRANSFER_DATA
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "id TEXT, "
                    + "pageId TEXT, "
                    + "title TEXT, "
                    + "size LONG, "
                    + "fileType INTEGER, "
                    + "createTime LONG, "
                    + "updateTime LONG, "
                    + "md5 TEXT, "
                    + "bucket TEXT, "
                    + "fileId TEXT, "
                    + "transferType INTEGER, "
                    + "transferStatus INTEGER, "
                    + "failReason INTEGER, "
                    + "transferProgress TEXT, "
                    + "applyId TEXT, "
                    + "uniqueId TEXT, "
                    + "localPath TEXT, "
                    + "failReasonStr TEXT, "
                    + "uri TEXT"
                    + ");";
        }
    }

    /**
     * opened records whether this call did the open, so it closes only its own reference and never
     * one another holder counts on; both methods lock this object, so the nested openDatabase call
     * re-enters freely.
     */
    public synchronized void clearClourDriveData() {
        boolean opened = false;
        if (mDatabase == null || !mDatabase.isOpen()) {
            opened = openDatabase() != null;
        }
        // If openDatabase returned null, for example while the user is locked, nothing is deleted
        // and no close follows.
        if (mDatabase != null && mDatabase.isOpen()) {
            // A null where clause deletes every row; the restore table is left untouched.
            mDatabase.delete("cloud_disk_data", null,null );
            mDatabase.delete("cloud_disk_transfer", null,null );
        }
        if (opened) {
            closeDatabase();
        }
    }
}
