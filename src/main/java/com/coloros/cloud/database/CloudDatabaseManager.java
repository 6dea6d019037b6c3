/*
 * Process-wide singleton for the cloud_sync.db handle, shared by reference count. openDatabase
 * raises openCount and fetches the handle only on the 0 to 1 step; closeDatabase lowers it and
 * closes at zero, so each non-null open needs one matching close. Opening gives null while the
 * user is locked or storage is unavailable, without touching the count. clearTables empties the
 * anchor, sync_pools and recurrence tables, and DatabaseHelper builds that schema at version 2.
 */
package com.coloros.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.nearme.clouddisk.manager.common.CloudDiskManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudDatabaseManager {
    private static final String TAG = "CloudDatabaseManager";
    private Context context;
    /**
     * Number of current holders that got a handle from openDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private volatile DatabaseHelper helper;

    /**
     * Built from the context of the first getInstance call; later contexts are ignored.
     */
    private static CloudDatabaseManager instance;

    private CloudDatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    public synchronized static CloudDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Closes only when the last holder releases. The closed handle stays in database, and the next
     * 0 to 1 open replaces it.
     */
    public synchronized void closeDatabase() {
        if (database != null && openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        // These early returns leave openCount unchanged, so such a null result needs no
        // closeDatabase.
        if (!CloudDeviceInfo.isUserUnlocked(context)) {
            return null;
        }
        if (!com.android.ex.chips.util.CloudUtils.checkStorageAvailable()) {
            return null;
        }
        // The count rises before opening and falls back if the open fails. Only the 0→1 call
        // fetches the handle; later calls reuse it.
        if (openCount.incrementAndGet() == 1) {
            try {
                database = helper.getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException e) {
                // Retries once after making sure the app's database directory exists.
                try {
                    File dbPath = CloudDiskManager.getInstance().getContext().getDatabasePath("test.db");
                    // Takes everything before the last separator, e.g. /x/databases/test.db gives
                    // /x/databases.
                    String parent = dbPath.getAbsolutePath().subSequence(0, dbPath.getAbsolutePath().lastIndexOf(File.separator)).toString();
                    LogUtil2.debug(TAG, "database parent:" + parent);
                    if (!new File(parent).exists()) {
                        // mkdir makes only the last level, so this relies on the parent of that
                        // directory existing.
                        new File(parent).mkdir();
                    }
                    database = helper.getWritableDatabase();
                } catch (Exception e2) {
                    LogUtil2.debug(TAG, "SQLiteCantOpenDatabaseException : " + e.getMessage());
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "openDatabase Exception : " + e);
            }
            // Undoes the increment on failure so the next call starts again from 0 and retries the
            // open.
            if (database == null || !database.isOpen()) {
                database = null;
                openCount.decrementAndGet();
            }
        }
        return database;
    }

    /**
     * Opens on demand if no open handle exists and closes what it opened. The three tables are
     * emptied but kept.
     */
    public synchronized void clearTables() {
        // opened records whether this call took a reference, so it releases exactly that one and
        // leaves other holders' handle open.
        boolean opened = false;
        if (database == null || !database.isOpen()) {
            opened = openDatabase() != null;
        }
        if (database != null && database.isOpen()) {
            database.delete("anchor", null, null);
            database.delete("sync_pools", null, null);
            database.delete("recurrence", null, null);
        }
        if (opened) {
            closeDatabase();
        }
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // SQLiteOpenHelper runs onCreate or onUpgrade on the first getWritableDatabase, based
            // on the stored version compared with 2.
            super(context, "cloud_sync.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE anchor(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, sync_type TEXT, timestamp TEXT);");

            db.execSQL("CREATE TABLE sync_pools(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, commit_time TEXT, require_network_type INTEGER, charging INTEGER, indicator INTEGER, exe_delay TEXT, retry_remainder INTEGER, sync_type INTEGER, request_source INTEGER, account_id TEXT, running_state INTEGER);");

            // ON CONFLICT REPLACE means inserting an existing globalId replaces the old row
            // instead of failing.
            db.execSQL("CREATE TABLE recurrence(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, operation TEXT, itemId TEXT, globalId TEXT UNIQUE ON CONFLICT REPLACE, account_id TEXT);");
            // A fresh create means any earlier sync state is gone, so it is reported as data
            // cleared.
            CloudUtils.reportDataCleared(context, true, "CloudDatabaseManager_DatabaseHelper_onCreate");
            LogUtil2.warning(TAG, "create AnchorDB");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from 1 to 2 does anything: it adds indicator, which onCreate already
            // includes.
            switch (oldVersion) {
                case 1:
                    switch (newVersion) {
                        case 2:
                            db.execSQL("alter table [sync_pools] add [indicator] INTEGER");
                    }
            }
        }
    }
}
