/*
 * Creates and migrates the SQLite database "ocloud_gallery.db". It holds image sync rows in
 * images, directory paths in filter_dirs, and keyed integer settings in global_status. onCreate
 * and onUpgrade both call one static routine that runs, in ascending order, every migration block
 * whose version is at or above the stored version. A fresh database therefore replays every block
 * from version 0 to reach the current schema. Each later block assumes the table shape left by the
 * earlier ones, so blocks must not be reordered or skipped.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.coloros.cloud.agent.gallery.AlbumSyncDataChangedReceiver;
import com.coloros.cloud.protocol.DefaultURLFactory;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;

/**
 * Its context is kept so that migration blocks can reach preferences, broadcasts and toasts.
 */
public class GalleryDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "GalleryDatabaseHelper";
    /**
     * Version-0 shape of images, with 25 columns; _key is UNIQUE here but case-sensitive until the
     * block for version 7 rebuilds the table.
     */
    private static final String CREATE_TABLES = "CREATE TABLE IF NOT EXISTS images ("
            + "_id INTEGER PRIMARY KEY,"
            + "_key TEXT UNIQUE,"
            + "_original_data TEXT NOT NULL,"
            + "_data TEXT,"
            + "_md5 TEXT NOT NULL,"
            + "_upload_data TEXT,"
            + "_global_id TEXT,"
            + "_media_type TEXT,"
            + "_size INTEGER,"
            + "_bucket_id INTEGER,"
            + "_thumbnail_data TEXT,"
            + "_thumbnail_download_status INTEGER,"
            + "_file_id TEXT,"
            + "_file_download_status INTEGER DEFAULT 0,"
            + "_file_upload_status INTEGER DEFAULT 0,"
            + "_recycle_status INTEGER,"
            + "_data_taken INTEGER,"
            + "_date_modified INTEGER,"
            + "_operation INTEGER DEFAULT 0,"
            + "_can_upload INTEGER DEFAULT 0,"
            + "_thumb_md5 TEXT,"
            + "_thumb_date_modified INTEGER,"
            + "_cshot_id INTEGER DEFAULT 0,"
            + "_file_failed_count INTEGER,"
            + "_file_failed_time INTEGER"
            + ");";
    /**
     * _data is UNIQUE, so inserting the same directory path twice fails instead of duplicating it.
     */
    private static final String CREATE_FILTER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS filter_dirs ("
            + "_id INTEGER PRIMARY KEY,"
            + "_data TEXT UNIQUE NOT NULL,"
            + "_type INTEGER DEFAULT 10"
            + ");";
    /**
     * Key-value table; because _type is UNIQUE, running one of the INIT inserts for a key that
     * already exists throws a constraint error.
     */
    private static final String CREATE_GLOBAL_STATUS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS global_status ("
            + "_id INTEGER PRIMARY KEY,"
            + "_type TEXT UNIQUE NOT NULL,"
            + "_status INTEGER"
            + ");";
    /**
     * Each ALTER adds one column, and SQLite fails if the column already exists, so each may run
     * only once per database; the DEFAULT fills the new column in existing rows.
     */
    private static final String ADD_START_SYNC_TIME_SQL = "ALTER TABLE images ADD _start_sync_time INTEGER DEFAULT 0";
    private static final String ADD_SYNC_PERCENT_SQL = "ALTER TABLE images ADD _sync_percent DOUBLE DEFAULT 0";
    private static final String ADD_ROUTE_SN_SQL = "ALTER TABLE images ADD _route_sn TEXT";
    private static final String ADD_SYNC_TYPE_SQL = "ALTER TABLE images ADD _sync_type INTEGER DEFAULT 1";
    private static final String ADD_FILE_ID_COPY_SQL = "ALTER TABLE images ADD _file_id_copy INTEGER DEFAULT 0";
    private static final String ADD_LATEST_FILE_USAGE_TIME_SQL = "ALTER TABLE images ADD _latest_file_usage_time INTEGER DEFAULT 0";
    private static final String ADD_IS_EXIF_THUMB_SQL = "ALTER TABLE images ADD _is_exif_thumb INTEGER DEFAULT 0";
    private static final String ADD_IS_ORIGINAL_FILE_SQL = "ALTER TABLE images ADD _is_original_file INTEGER DEFAULT 1";
    private static final String ADD_MD5_CHANGED_SQL = "ALTER TABLE images ADD _file_md5_changed INTEGER DEFAULT 0";
    private static final String ADD_AUTO_DOWNLOAD_ORIGIN_SQL = "ALTER TABLE images ADD _auto_download_origin INTEGER";
    private static final String ADD_ONLY_ORIGINAL_SQL = "ALTER TABLE images ADD _only_original INTEGER DEFAULT 0";
    /**
     * Seed rows for global_status; the quoted _type strings are the keys read elsewhere and must
     * not change.
     */
    private static final String INIT_KEY_ACCOUNT_LOGIN = "INSERT INTO global_status (_type, _status) values (\"key_acount_login_state\", 0)";
    private static final String INIT_KEY_AUTO_SYNC_ALBUM = "INSERT INTO global_status (_type, _status) values (\"key_auto_sync_album\", 0)";
    private static final String INIT_KEY_BACKUP_FILE = "INSERT INTO global_status (_type, _status) values (\"key_gallery_backup_file\", 1)";
    /**
     * 209715200 is 200 * 1024 * 1024; the block for version 16 later replaces it with 524288000,
     * which is 500 * 1024 * 1024.
     */
    private static final String INIT_KEY_THRESHOLD = "INSERT INTO global_status (_type, _status) values (\"key_big_file_threshold\", 209715200)";
    private static final String INIT_KEY_PREV_TIME = "INSERT INTO global_status (_type, _status) values (\"key_prev_upload_time\", 0)";
    private static final String INIT_KEY_FILTER_VERSION = "INSERT INTO global_status (_type, _status) values (\"key_filter_config_version\", 0)";
    private static final String INIT_KEY_SYNC_STATE = "INSERT INTO global_status (_type, _status) values (\"key_sync_state\", 0)";
    private static final String INIT_KEY_SYNC_STATE_UPLOAD = "INSERT INTO global_status (_type, _status) values (\"key_sync_state_upload\", 0)";
    private static final String INIT_KEY_SYNC_STATE_DOWNLOAD = "INSERT INTO global_status (_type, _status) values (\"key_sync_state_download\", 0)";
    private static final String INIT_KEY_SPACE_FULL = "INSERT INTO global_status (_type, _status) values (\"key_space_full_state\", 0)";
    private static final String INIT_KEY_GALLERY_SLIMMING = "INSERT INTO global_status (_type, _status) values (\"key_gallery_slimming\", 0)";
    private static final String INIT_KEY_GPRS_SYNC_STATE = "INSERT INTO global_status (_type, _status) values (\"key_gprs_sync_state\", 0)";
    private static final String INIT_KEY_SYNC_STATE_DOWNLOAD_ORIGIN = "INSERT INTO global_status (_type, _status) values (\"key_sync_state_download_origin\", 0)";
    private static final String INIT_KEY_SYNC_RESULT_CODE = "INSERT INTO global_status (_type, _status) values (\"key_sync_result_code\", 0)";
    private static final String INIT_KEY_SYNC_METADATA_CODE = "INSERT INTO global_status (_type, _status) values (\"key_sync_metadata_code\", 0)";
    private static final String INIT_KEY_CLOUD_RECOVERY_END_TIME = "INSERT INTO global_status (_type, _status) values (\"key_recovery_end_time\", 0)";
    private static final String INIT_KEY_GALLERY_SHARE_ALBUM = "INSERT INTO global_status (_type, _status) values (\"key_gallery_share_album\", 0)";
    private static final String INIT_KEY_SUPPORT = "INSERT INTO global_status (_type, _status) values (\"key_support\", 1)";
    /**
     * Removes the key_gallery_backup_net row, if any, during the block for version 9.
     */
    private static final String DELETE_KEY_GALLERY_BACKUP_NET = "DELETE FROM global_status WHERE _type = \"key_gallery_backup_net\"";
    /**
     * Swaps 0 and 1 for the backup-file key; the CASE has no ELSE, so any other stored value
     * becomes NULL.
     */
    private static final String UPDATE_GALLERY_BACKUP_FILE = "UPDATE global_status SET _status = CASE WHEN _status=0 THEN 1 WHEN _status=1 THEN 0 END WHERE _type = \"key_gallery_backup_file\"";
    private static final String UPDATE_BIG_FILE_THRESHOLD = "UPDATE global_status SET _status = 524288000 WHERE _type = \"key_big_file_threshold\"";
    private static final String CREATE_INDEX_KEY = "CREATE INDEX IF NOT EXISTS key_idx on images(_key);";
    /**
     * COLLATE NOCASE in the index lets case-insensitive lookups on _original_data use it.
     */
    private static final String CREATE_INDEX_ORIGINAL_DATA = "CREATE INDEX IF NOT EXISTS original_data_idx_lower on images(_original_data COLLATE NOCASE);";
    /**
     * Version constant N names the block that migrates a database stored at version N up to N + 1.
     */
    private static final int VERSION_INIT = 0;
    private static final int VERSION_ADD_START_SYNC_TIME = 1;
    private static final int VERSION_ADD_SYNC_PERCENT = 2;
    private static final int VERSION_ADD_ROUTE_SN = 3;
    private static final int VERSION_ADD_SYNC_TYPE = 4;
    private static final int VERSION_ADD_SYNC_STATE_UPLOAD_DOWNLOAD = 5;
    private static final int VERSION_ADD_FILE_ID_COPY = 6;
    private static final int VERSION_7 = 7;
    private static final int VERSION_8 = 8;
    private static final int VERSION_9 = 9;
    private static final int VERSION_10 = 10;
    private static final int VERSION_11 = 11;
    private static final int VERSION_12 = 12;
    private static final int VERSION_13 = 13;
    private static final int VERSION_14 = 14;
    private static final int VERSION_15 = 15;
    private static final int VERSION_16 = 16;
    private static final int VERSION_17_CLOUD_OTA = 17;
    private static final int VERSION_18_CLOUD_OTA = 18;
    private static final int VERSION_19_CLOUD_OTA = 19;
    private static final int VERSION_20_CLOUD_SHARE_COPY = 20;
    private static final int VERSION_21_CLOUD_RECOVERY_V2 = 21;
    /**
     * Passed to SQLiteOpenHelper; raising it triggers onUpgrade on existing databases and needs a
     * new block, because any other target version is rejected at the first check.
     */
    private static final int DATABASE_VERSION = VERSION_21_CLOUD_RECOVERY_V2;
    private Context appContext;

    /**
     * Package-private; passes a null CursorFactory, so the default cursors are used.
     */
    GalleryDatabaseHelper(Context context) {
        super(context, "ocloud_gallery.db", null, DATABASE_VERSION);
        appContext = context;
    }

    /**
     * Runs every block whose guard fromVersion <= N holds, so the work done depends only on the
     * start version. For example, a database stored at 15 runs the blocks for 15, 16, 17, 18 and
     * 19, then the final block. A database stored at 20 runs only the final block, and onCreate
     * passes 0 to run them all.
     */
    private static void upgradeDatabase(Context context, SQLiteDatabase db, int fromVersion, int toVersion) {
        // Rejects any target other than DATABASE_VERSION by throwing IllegalArgumentException
        // before anything is written.
        if (toVersion != DATABASE_VERSION) {
            LogUtil2.error(TAG, "updateDatabase, Illegal update request. Got " + toVersion + ", expected " + DATABASE_VERSION);
            throw new IllegalArgumentException();
        } else if (fromVersion > toVersion) {
            LogUtil2.error(TAG, "updateDatabase, Illegal update request: can't downgrade from "
                    + fromVersion + " to " + toVersion + ". Did you forget to wipe data?");
            if (!DefaultURLFactory.RELEASE_BUILD) {
                Toast.makeText(context, "Database downgrade from " + fromVersion
                        + " to " + toVersion, Toast.LENGTH_SHORT).show();
            }
            throw new IllegalArgumentException();
        } else {
            LogUtil2.info(TAG, "updateDatabase, Upgrading database from version "
                    + fromVersion + " to " + toVersion + ", which will destroy all old data");
            // Only reached when building from nothing; creates the three tables before any seed
            // row or ALTER can refer to them.
            if (fromVersion <= VERSION_INIT) {
                // 初始化表和state数据
                // start create table
                db.execSQL(CREATE_TABLES);
                db.execSQL(CREATE_FILTER_TABLE_SQL);
                db.execSQL(CREATE_GLOBAL_STATUS_TABLE_SQL);
                // end create table
                db.execSQL(INIT_KEY_ACCOUNT_LOGIN);//用户登陆状态
                db.execSQL(INIT_KEY_AUTO_SYNC_ALBUM);//相册同步按钮状态，保存在数据库中
                // 图库是否备份原图（1：备份缩略图；0：备份原图）
                db.execSQL(INIT_KEY_BACKUP_FILE);
                // 图片备份大小阈值
                db.execSQL(INIT_KEY_THRESHOLD);
                // 上一次备份时间
                db.execSQL(INIT_KEY_PREV_TIME);
                // 过滤文件夹的配置文件版本号
                db.execSQL(INIT_KEY_FILTER_VERSION);
            }
            if (fromVersion <= VERSION_ADD_START_SYNC_TIME) {
                db.execSQL(ADD_START_SYNC_TIME_SQL);
            }
            if (fromVersion <= VERSION_ADD_SYNC_PERCENT) {
                db.execSQL(ADD_SYNC_PERCENT_SQL);
            }
            if (fromVersion <= VERSION_ADD_ROUTE_SN) {
                db.execSQL(ADD_ROUTE_SN_SQL);
            }
            // Seeds the sync-state and space-full keys and adds _sync_type together, as one step.
            if (fromVersion <= VERSION_ADD_SYNC_TYPE) {
                db.execSQL(INIT_KEY_SYNC_STATE); //当前同步状态 0: 未同步 ， 1: 正在同步
                db.execSQL(ADD_SYNC_TYPE_SQL);
                db.execSQL(INIT_KEY_SPACE_FULL);
            }
            if (fromVersion <= VERSION_ADD_SYNC_STATE_UPLOAD_DOWNLOAD) {
                db.execSQL(INIT_KEY_SYNC_STATE_UPLOAD); //当前同步上传状态 0: 未同步 ， 1: 正在同步
                db.execSQL(INIT_KEY_SYNC_STATE_DOWNLOAD); //当前同步下载状态 0: 未同步 ， 1: 正在同步
            }
            if (fromVersion <= VERSION_ADD_FILE_ID_COPY) {
                db.execSQL(ADD_FILE_ID_COPY_SQL);
            }
            // SQLite cannot change a column's collation with ALTER, so images is rebuilt with _key
            // COLLATE NOCASE. The data is copied, the old table dropped and the copy renamed.
            if (fromVersion <= VERSION_7) {
                long begTime = System.currentTimeMillis();
                // This list must match, column for column and in order, the 30 columns images has
                // at this point: the 25 base columns plus the five added by blocks 1 to 6.
                // Otherwise the SELECT * copy below fails or shifts values.
                db.execSQL("CREATE TABLE IF NOT EXISTS images1 ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "_key TEXT UNIQUE COLLATE NOCASE,"
                        + "_original_data TEXT NOT NULL,"
                        + "_data TEXT,_md5 TEXT NOT NULL,"
                        + "_upload_data TEXT,"
                        + "_global_id TEXT,"
                        + "_media_type TEXT,"
                        + "_size INTEGER,"
                        + "_bucket_id INTEGER,"
                        + "_thumbnail_data TEXT,"
                        + "_thumbnail_download_status INTEGER,"
                        + "_file_id TEXT,"
                        + "_file_download_status INTEGER DEFAULT 0,"
                        + "_file_upload_status INTEGER DEFAULT 0,"
                        + "_recycle_status INTEGER,"
                        + "_data_taken INTEGER,"
                        + "_date_modified INTEGER,"
                        + "_operation INTEGER DEFAULT 0,"
                        + "_can_upload INTEGER DEFAULT 0,"
                        + "_thumb_md5 TEXT,"
                        + "_thumb_date_modified INTEGER,"
                        + "_cshot_id INTEGER DEFAULT 0,"
                        + "_file_failed_count INTEGER,"
                        + "_file_failed_time INTEGER,"
                        + "_start_sync_time INTEGER DEFAULT 0,"
                        + "_sync_percent DOUBLE DEFAULT 0,"
                        + "_route_sn TEXT,"
                        + "_sync_type INTEGER DEFAULT 1,"
                        + "_file_id_copy INTEGER DEFAULT 0"
                        + ");");
                // Under the new NOCASE unique key, rows whose _key values differ only in case
                // collide; OR REPLACE keeps the row copied last instead of aborting.
                db.execSQL("INSERT OR REPLACE INTO images1 SELECT * FROM images;");
                db.execSQL("DROP TABLE images;");
                db.execSQL("ALTER TABLE images1 RENAME TO images;");
                LogUtil2.debug(TAG, "updateDatabase, cost time=" + (System.currentTimeMillis() - begTime));
            }
            // Runs after the rebuild, so the indexes are created on the renamed table and are not
            // lost by the DROP.
            if (fromVersion <= VERSION_8) {
                db.execSQL(CREATE_INDEX_KEY);
                db.execSQL(CREATE_INDEX_ORIGINAL_DATA);
            }
            // Seeds the slimming key, adds four images columns and drops the old backup-net
            // setting row.
            if (fromVersion <= VERSION_9) {
                db.execSQL(INIT_KEY_GALLERY_SLIMMING);
                db.execSQL(ADD_LATEST_FILE_USAGE_TIME_SQL);
                db.execSQL(ADD_IS_EXIF_THUMB_SQL);
                db.execSQL(ADD_IS_ORIGINAL_FILE_SQL);
                db.execSQL(ADD_MD5_CHANGED_SQL);
                db.execSQL(DELETE_KEY_GALLERY_BACKUP_NET);
            }
            // Changes no schema; it resets the last-sync-added time in preferences to 0 and
            // broadcasts an album data change. This also happens on fresh creation.
            if (fromVersion <= VERSION_10) {
                PrefUtils.setLastSyncAddedTime(context, 0L);
                AlbumSyncDataChangedReceiver.sendAlbumDataChangedBroadcast(context);
            }
            if (fromVersion <= VERSION_11) {
                db.execSQL(INIT_KEY_GPRS_SYNC_STATE);
            }
            if (fromVersion <= VERSION_12) {
                db.execSQL(INIT_KEY_SYNC_STATE_DOWNLOAD_ORIGIN);
            }
            if (fromVersion <= VERSION_13) {
                db.execSQL(ADD_AUTO_DOWNLOAD_ORIGIN_SQL);
            }
            if (fromVersion <= VERSION_14) {
                db.execSQL(ADD_ONLY_ORIGINAL_SQL);
            }
            if (fromVersion <= VERSION_15) {
                db.execSQL(INIT_KEY_SYNC_RESULT_CODE);
            }
            // Also runs on fresh creation, so a new database ends with key_gallery_backup_file = 0
            // (seeded as 1) and key_big_file_threshold = 524288000 (seeded as 209715200).
            if (fromVersion <= VERSION_16) {
                // 互换备份原图开关的取值。（1：备份缩略图；0：备份原图）
                db.execSQL(UPDATE_GALLERY_BACKUP_FILE);
                db.execSQL(UPDATE_BIG_FILE_THRESHOLD);  // 大文件阈值改为500M
            }
            if (fromVersion <= VERSION_17_CLOUD_OTA) {
                db.execSQL(INIT_KEY_GALLERY_SHARE_ALBUM);
            }
            // Inserts key_sync_metadata_code only when no row has that key, since a duplicate
            // would break the UNIQUE _type. A failure is logged and swallowed so the remaining
            // blocks still run.
            if (fromVersion <= VERSION_18_CLOUD_OTA) {
                // Closed in finally, even when the query or insert throws.
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT * FROM global_status WHERE _type= ?", new String[]{"key_sync_metadata_code"});
                    if (cursor.getCount() <= 0) {
                        db.execSQL(INIT_KEY_SYNC_METADATA_CODE);
                    }
                } catch (Exception e) {
                    LogUtil2.error(TAG, "onUpgrade 19 error " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Same check-then-insert pattern for key_recovery_end_time; a fresh database has no
            // such row, so it is inserted here.
            if (fromVersion <= VERSION_19_CLOUD_OTA) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT * FROM global_status WHERE _type= ?", new String[]{"key_recovery_end_time"});
                    if (cursor.getCount() <= 0) {
                        db.execSQL(INIT_KEY_CLOUD_RECOVERY_END_TIME);
                    }
                } catch (Exception e) {
                    LogUtil2.error(TAG, "onUpgrade 20 error " + e.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Runs on every creation and upgrade, with no version guard of its own.
            Cursor cursor = null;
            Cursor statusCursor = null;
            try {
                // For start versions 0 to 17, the block for 17 already inserted the share-album
                // key, so the check here covers only start versions 18 to 20.
                if (fromVersion > VERSION_17_CLOUD_OTA) {
                    cursor = db.rawQuery("SELECT * FROM global_status WHERE _type= ?", new String[]{"key_gallery_share_album"});
                    if (cursor.getCount() <= 0 && fromVersion <= VERSION_20_CLOUD_SHARE_COPY) {
                        db.execSQL(INIT_KEY_GALLERY_SHARE_ALBUM);
                    }
                }
                // Inserts key_support when missing and the start version is at most 20. Because
                // both checks share one try, an exception in the share-album query also skips this
                // one.
                statusCursor = db.rawQuery("SELECT * FROM global_status WHERE _type= ?", new String[]{"key_support"});
                if (statusCursor.getCount() <= 0 && fromVersion <= VERSION_20_CLOUD_SHARE_COPY) {
                    db.execSQL(INIT_KEY_SUPPORT);
                }
            } catch (Exception e) {
                LogUtil2.error(TAG, "onUpgrade 21 error " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (statusCursor != null) {
                    statusCursor.close();
                }
            }
        }
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the file has no version yet, so an
     * uncaught exception leaves the stored version unset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        upgradeDatabase(appContext, db, VERSION_INIT, DATABASE_VERSION);
    }

    /**
     * Receives the stored and current versions from SQLiteOpenHelper, also inside a transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(appContext, db, oldVersion, newVersion);
    }
}
