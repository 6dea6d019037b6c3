/*
 * Singleton for the cloud_sync_files.db handle without a reference count. openDatabase reuses the
 * handle while it is open and reopens it otherwise, and a single closeDatabase closes it for every
 * user. clearTables empties the priority, files and download-first tables and leaves the handle
 * open. FilesDatabaseHelper creates base tables and then runs the full upgrade chain from 0, so
 * fresh and upgraded installs end with the same version 9 schema.
 */
package com.coloros.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;

public class FilesDatabaseManager {
    private static final String TAG = "FilesDatabaseManager";
    private Context context;
    /**
     * One handle shared by all callers; nothing tracks how many use it.
     */
    private SQLiteDatabase database;
    private FilesDatabaseHelper helper;
    private static FilesDatabaseManager instance;

    private FilesDatabaseManager(Context context) {
        this.context = context;
        helper = new FilesDatabaseHelper(context);
    }

    public synchronized static FilesDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilesDatabaseManager(context);
        }
        return instance;
    }

    /**
     * Closes the shared handle even if other callers still use it.
     */
    public synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        // These early returns give null even when an earlier handle is still open.
        if (!CloudDeviceInfo.isUserUnlocked(context)) {
            return null;
        }
        if (!com.android.ex.chips.util.CloudUtils.checkStorageAvailable()) {
            return null;
        }
        // Reopens only when missing or closed; otherwise the same handle is returned.
        if (database == null || !database.isOpen()) {
            try {
                database = helper.getWritableDatabase();
            } catch (Exception e) {
                LogUtil2.error(TAG, "openDatabase exception : " + e);
            }
        }
        // Still null if the first open failed; a later open failure can leave a closed handle
        // here.
        return database;
    }

    public synchronized void clearTables() {
        // Opens on demand; unlike CloudDatabaseManager it does not close what it opened.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            database.delete("sync_files_priority", null, null);
            database.delete("sync_files", null, null);
            database.delete("sync_files_download_first", null, null);
        }
    }

    private class FilesDatabaseHelper extends SQLiteOpenHelper {
        private Context appContext;

        FilesDatabaseHelper(Context context) {
            // Version 9 must match the only target upgradeDatabase accepts.
            super(context, "cloud_sync_files.db", null, 9);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sync_files_priority(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, sync_type INTEGER, file_priority INTEGER, priority_state INTEGER);");

            db.execSQL("CREATE TABLE sync_files(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, sync_type INTEGER, file_path TEXT, real_file_path TEXT, file_size TEXT, file_id TEXT, item_id INTEGER, file_priority INTEGER, file_state INTEGER, file_bucket TEXT);");

            db.execSQL("CREATE TABLE sync_files_download_first(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, sync_type INTEGER, file_path TEXT, real_file_path TEXT, file_size TEXT, file_id TEXT, item_id INTEGER, file_priority INTEGER, file_state INTEGER, file_bucket TEXT, net_type INTEGER);");
            // Passing 0 runs every upgrade block, so onCreate's base tables receive the same
            // changes an old install gets.
            upgradeDatabase(db, 0, 9);
        }

        private void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any other target throws, so raising the helper version also needs this check and new
            // steps.
            if (newVersion != 9) {
                LogUtil2.error("FilesDatabaseHelper", "updateDatabase, Illegal update request. Got " + newVersion
                        + ", expected 9");
                throw new IllegalArgumentException();
            }
            // Rejects a downgrade request by throwing.
            if (oldVersion > newVersion) {
                LogUtil2.error("FilesDatabaseHelper", "updateDatabase, Illegal update request: can't downgrade from "
                                + oldVersion + " to " + newVersion + ". Did you forget to wipe data?");
                throw new IllegalArgumentException();
            }
            LogUtil2.info("FilesDatabaseHelper", "updateDatabase, Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Blocks are cumulative: each runs for every older version, e.g. from 6 the blocks for
            // 6, 7 and 8 add file_md5, orientation, mime_type and is_origin. Up to 4, sync_files
            // is dropped and rebuilt, losing its rows.
            if(oldVersion <= 4) {
                // remove old sync files table
                db.execSQL("DROP TABLE sync_files");
                // recreate sync files table
                db.execSQL("CREATE TABLE sync_files(_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, sync_type INTEGER, file_path TEXT, real_file_path TEXT, file_size TEXT, file_id TEXT, item_id INTEGER, file_priority INTEGER, file_state INTEGER, file_bucket TEXT, not_upload INTEGER DEFAULT 0, media_type INTEGER DEFAULT 1 );");
            }
            if(oldVersion <= 5) {
                // Adds the remark column to the download-first table only.
                db.execSQL("ALTER TABLE sync_files_download_first ADD remark TEXT ");
            }
            if (oldVersion <= 6) {
                db.execSQL("ALTER TABLE sync_files ADD COLUMN file_md5 TEXT;");
            }
            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE sync_files ADD COLUMN orientation INTEGER;");
                db.execSQL("ALTER TABLE sync_files ADD COLUMN mime_type TEXT;");
            }
            if (oldVersion <= 8) {
                db.execSQL("ALTER TABLE sync_files ADD COLUMN is_origin INTEGER;");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // One path for creates and upgrades, so the version checks apply to both.
            upgradeDatabase(db, oldVersion, newVersion);
        }
    }
}
