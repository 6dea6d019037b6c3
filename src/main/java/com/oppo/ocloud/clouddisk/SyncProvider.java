/*
 * Exposes five SQLite tables in clouddisk.db (clouddisk transfer rows, sync_share_upload,
 * sync_remedy, sync_download_info and sync_upload_info) through a ContentProvider whose
 * URI_MATCHER gives each table an odd code and a single row of it the next even code. delete,
 * insert, query and update each first ask CloudDeviceInfo.isUserUnlocked and return 0 or null when
 * it answers false. Otherwise they match the URI, let buildSelection and SelectionBuilder join the
 * caller's where clause with a sync_id condition for row URIs, and run the statement on the
 * database opened through DatabaseHelper. Inserts copy only known columns per table, writes to the
 * clouddisk table can start SyncFileService, and progress updates notify observers of the
 * clouddisk URI. DatabaseHelper's onCreate replays the same table creations and column addition
 * that onUpgrade applies step by step to older versions.
 */
package com.oppo.ocloud.clouddisk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.cloud.util.LogUtil2;

import text.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncProvider extends ContentProvider{
    /**
     * Tag for the android.util.Log calls and the LogHelper warnings; several error paths pass
     * their own tag strings to LogUtil2 instead.
     */
    private static final String LOG_TAG = "DownloadManager";
    /** Transfer rows (clouddisk table). */
    public static final Uri CONTENT_URI = SyncRecordProvider.CLOUDDISK_URI;
    /** Shared uploads (sync_share_upload table). */
    public static final Uri SECONDARY_CONTENT_URI = SyncRecordProvider.SHARE_UPLOAD_URI;
    /** Transfer statistics (sync_remedy table). */
    public static final Uri TERTIARY_CONTENT_URI = SyncRecordProvider.REMEDY_URI;
    /**
     * Starts empty with NO_MATCH (-1) as the result for unregistered paths; query tests for
     * exactly -1, getType and update reach their default branches and throw, delete returns 0 and
     * insert returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Holds only the clouddisk URI; update walks this array to announce progress changes, so
     * adding a URI here makes every progress write notify it too.
     */
    private static final  Uri[] NOTIFY_URIS = {
            SyncRecordProvider.CLOUDDISK_URI,
    };
    /**
     * Package-visible so it can be assigned before onCreate runs; onCreate fills it with a
     * SystemTimeSource only when it is still null.
     */
    TimeSource timeSource;

    // Odd match codes address a whole table, even ones a single row by id.
    static {
        // A "#" segment matches only digits, so "clouddisk_all_syncs/12" yields 2 while
        // "clouddisk_all_syncs/upload" cannot be taken for a row id and yields 3 from the literal
        // path registered below.
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs",
                1);
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/#",
                2);
        // Shared-upload table: 3 for the table, 4 for one row; delete and update handle only some
        // of these codes, see their switches.
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/upload",
                3);
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/upload/#",
                4);

        // Remedy (statistics) table: 5 for the table, 6 for one row addressed as
        // "clouddisk_all_syncs/remedy/<id>".
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/remedy",
                5);
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/remedy/#",
                6);

        // Download-info table, codes 7 and 8; insert and query route it to sync_download_info.
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/downloadinfo",
                7);
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/downloadinfo/#",
                8);

        // Upload-info table, codes 9 and 10; insert and query route it to sync_upload_info.
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/uploadinfo",
                9);
        URI_MATCHER.addURI(
                "com.oppo.ocloud.clouddisk.SyncProvider",
                "clouddisk_all_syncs/uploadinfo/#",
                10);
    }
    /**
     * This class encapsulates a SQL where clause and its parameters.  It makes it possible for
     * shared methods (like {@link SyncProvider#buildSelection(Uri, String, String[], int)}) to return
     * both pieces of information, and provides some utility logic to ease piece-by-piece
     * construction of selections.
     */
    private static class SelectionBuilder {
        /**
         * The SQL where clause.
         */
        public StringBuilder selection = new StringBuilder();
        /**
         * The parameters for the SQL where clause.
         */
        public List<String> selectionArgs = new ArrayList<>();

        /**
         * Add a condition to the database, optionally with parameters.
         */
        public <T> void addSelection(String newSelection, T... selectionArgs) {
            // Do nothing if the selection is null or empty
            if (TextUtils.isEmpty(newSelection)) {
                // An empty clause also discards any arguments passed with it, so arguments never
                // get added without a matching condition.
                return;
            }
            // Insert an 'AND' if we already have a condition
            if (selection.length() != 0) {
                // Conditions are always combined with AND; a caller who needs OR must put it
                // inside a single clause.
                selection.append(" AND ");
            }

            // Append the condition
            selection.append("(");
            // Each clause is wrapped in parentheses so an OR inside the caller's text cannot bind
            // across the added AND, e.g. "a=1 OR b=2" plus the id clause gives "(a=1 OR b=2) AND
            // (sync_id = ?)".
            selection.append(newSelection);
            selection.append(")");

            // Add any parameters passed
            if (selectionArgs != null) {
                // Arguments are appended in call order, which must match the order of the ?
                // placeholders across all clauses added so far.
                for (T arg : selectionArgs) {
                    // Null entries are skipped and non-null values are turned into strings with
                    // toString, so a Long id 7 becomes "7".
                    if (arg != null) {
                        this.selectionArgs.add(arg.toString());
                    }
                }
            }
        }

        /**
         * Get the where clause.
         */
        public String getSelection() {
            // Returns an empty string when no condition was added; SQLiteDatabase query, update
            // and delete then build no WHERE at all and act on every row of the table.
            return selection.toString();
        }

        /**
         * Get the array of parameters for the where clause. Any ?s in the where clause
         * will be replaced by these parameters.
         */
        public String[] getSelectionArgs() {
            // Copies the collected arguments into a new array sized to the list, giving an empty
            // array rather than null when there are none.
            String[] ret = new String[selectionArgs.size()];
            return selectionArgs.toArray(ret);
        }
    }
    /**
     * Takes care of database management for the downloads database: creating and upgrading.
     */
    final private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Opens clouddisk.db at schema version 500; SQLiteOpenHelper calls onCreate for a new file
         * and onUpgrade when the stored version is older.
         */
        public DatabaseHelper(final Context context) {
            super(context, "clouddisk.db", null, 500);
        }
        /**
         * Creates the three base tables in one pass; a failure is logged and rethrown, so opening
         * the database fails rather than continuing with a partial schema.
         */
        private void createTables(SQLiteDatabase db){
            try {
                // The transfer table; its sync_is_first_download column is not declared here and
                // is added afterwards by ALTER TABLE in both onCreate and onUpgrade.
                db.execSQL("CREATE TABLE clouddisk(" +
                        "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "module TEXT, " +
                        "cache_path TEXT, " +
                        "sync_type INTEGER, " +
                        "sync_file_path TEXT, " +
                        "sync_file_md5 TEXT, " +
                        "extra_info TEXT, " +
                        "sync_image_mime TEXT, " +
                        "sync_image_direction TEXT, " +
                        "sync_file_id TEXT, " +
                        "space_id TEXT, " +
                        "sync_token TEXT, " +
                        "record TEXT, " +
                        "group_id TEXT, " +
                        "ssoid TEXT, " +
                        "sync_priority INTEGER, " +
                        "mimetype TEXT, " +
                        "control INTEGER, " +
                        "status INTEGER, " +
                        "batch INTEGER, " +
                        "save INTEGER, " +
                        "retried INTEGER, " +
                        "total_bytes LONG, " +
                        "sync_is_delete INTEGER, " +
                        "sync_error_status INTEGER, " +
                        "sync_file_path_uri TEXT, " +
                        "sync_cache_path_uri TEXT, " +
                        "current_bytes INTEGER" +
                        ");");
                // Shared uploads hold only type, path, MD5 and file id, matching the four keys
                // insert copies for code 3.
                db.execSQL("CREATE TABLE sync_share_upload(" +
                        "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "sync_type INTEGER, " +
                        "sync_file_path TEXT, " +
                        "sync_file_md5 TEXT, " +
                        "sync_file_id TEXT" +
                        ");"
                );
                // Remedy rows carry success and failure counts and sizes; the column names spell
                // "sucess", and insert reads and writes those exact keys.
                db.execSQL("CREATE TABLE sync_remedy(" +
                        "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "sync_type INTEGER, " +
                        "fail_count INTEGER, " +
                        "fail_size INTEGER, " +
                        "sucess_count INTEGER, " +
                        "sucess_size INTEGER, " +
                        "sync_date TEXT, " +
                        "module TEXT, " +
                        "sync_file_path TEXT, " +
                        "sync_file_md5 TEXT, " +
                        "sync_size TEXT, " +
                        "sync_file_id TEXT" +
                        ");");
            } catch (SQLException ex) {
                    Log.e(LOG_TAG, "couldn't create table in downloads database");
                // Rethrowing keeps the SQLException visible to whoever opened the database; only
                // the log line is added.
                throw ex;
            }
        }

        /**
         * Drops only the three base tables with IF EXISTS, so it is harmless on an empty database;
         * sync_download_info and sync_upload_info are left alone.
         */
        private void dropTables(SQLiteDatabase db){
            db.execSQL("DROP TABLE IF EXISTS clouddisk");
            db.execSQL("DROP TABLE IF EXISTS sync_share_upload");
            db.execSQL("DROP TABLE IF EXISTS sync_remedy");
        }
        /**
         * Creates database the first time we try to open it.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.v(LOG_TAG, "populating new database");
            // Dropping first means the following CREATE TABLE statements cannot fail on a base
            // table that already exists.
            dropTables(db);
            createTables(db);
            // Created directly here; onUpgrade creates the same table for stored versions up to
            // 200.
            db.execSQL("CREATE TABLE sync_download_info(" +
                    "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "sync_file_id TEXT, " +
                    "sync_file_path TEXT, " +
                    "module TEXT, " +
                    "cache_path TEXT, " +
                    "record TEXT, " +
                    "status INTEGER, " +
                    "sync_file_end INTEGER, " +
                    "sync_file_start INTEGER" +
                    ");");
            // The loop counts v from 1 to 300 but only case 300 does anything, so exactly one
            // CREATE TABLE for sync_upload_info runs, the same step onUpgrade applies to versions
            // up to 300.
            int targetV = 300;
            int oldV = 0;

            for (int v = oldV + 1; v <= targetV; ++v) {
                switch (v) {
                    case 300: {
                        db.execSQL("CREATE TABLE sync_upload_info(" +
                                "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "sync_file_md5 TEXT, " +
                                "sync_file_path TEXT, " +
                                "module TEXT, " +
                                "record TEXT, " +
                                "status INTEGER, " +
                                "sync_file_end INTEGER, " +
                                "sync_file_start INTEGER" +
                                ");");
                        break;
                    }

                }
            }
            Log.d(LOG_TAG, "database 1 targetV= " + targetV+",oldV = "+oldV);
            targetV = 400;
            oldV = 0;
            Log.d(LOG_TAG, "database 2 targetV= " + targetV+",oldV = "+oldV);

            // Again only the final value (400) has a case, so the ALTER runs once; it must come
            // after createTables because it needs the clouddisk table to exist.
            for (int v = oldV + 1; v <= targetV; ++v) {
                switch (v) {
                    case 400: {
                        // ALTER TABLE ... ADD appends a column with no default, so existing rows
                        // read NULL for sync_is_first_download.
                        final String ADD_COLUMN_DOWNLOAD = "ALTER TABLE clouddisk ADD ";

                        db.execSQL(ADD_COLUMN_DOWNLOAD + "sync_is_first_download INTEGER");
                        break;
                    }
                }
            }


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only an upgrade to 500 is accepted; any other target throws IllegalArgumentException
            // and the database is not opened.
            if (newVersion != 500) {
                com.coloros.cloud.util.LogUtil2.error("CloudDiskSyncProvider", "updateDatabase, Illegal update request. Got " + newVersion + ", expected " + 500);
                throw new IllegalArgumentException();
            } else if (oldVersion > newVersion) {
                com.coloros.cloud.util.LogUtil2.error("CloudDiskSyncProvider", "updateDatabase, Illegal update request: can't downgrade from " + oldVersion + " to " + newVersion + ". Did you forget to wipe data?");
                throw new IllegalArgumentException();
            } else {
                // These steps are cumulative: each threshold runs for every older version, so a
                // database at 150 skips the rebuild, then gets sync_download_info,
                // sync_upload_info and the new column in that order.
                if (oldVersion <= 0) {
                    dropTables(db);
                    createTables(db);
                }
                // Versions 1 to 100 drop and rebuild the base tables, so their existing rows are
                // discarded rather than migrated.
                if (oldVersion <= 100 && oldVersion != 0) {
                    dropTables(db);
                    createTables(db);
                }
                // Stored versions up to 200 get the download-info table with the same columns
                // onCreate declares.
                if (oldVersion <= 200) {
                    db.execSQL("CREATE TABLE sync_download_info(" +
                            "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "sync_file_id TEXT, " +
                            "sync_file_path TEXT, " +
                            "module TEXT, " +
                            "cache_path TEXT, " +
                            "record TEXT, " +
                            "status INTEGER, " +
                            "sync_file_end INTEGER, " +
                            "sync_file_start INTEGER" +
                            ");");
                }
                // Stored versions up to 300 get the upload-info table, matching the case 300 step
                // in onCreate.
                if (oldVersion <= 300) {
                    db.execSQL("CREATE TABLE sync_upload_info(" +
                            "sync_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "sync_file_md5 TEXT, " +
                            "sync_file_path TEXT, " +
                            "module TEXT, " +
                            "record TEXT, " +
                            "status INTEGER, " +
                            "sync_file_end INTEGER, " +
                            "sync_file_start INTEGER" +
                            ");");

                    }
                // targetV and oldV only feed the log lines here; the schema steps above test
                // oldVersion directly.
                int targetV = 300;
                int oldV = oldVersion;
                Log.d(LOG_TAG, "database 1 targetV= " + targetV+",oldV = "+oldV);

                targetV = 400;
                // Limited to versions up to 400 because ALTER TABLE ADD fails when the column
                // already exists, e.g. a stored 450 skips this step.
                if (oldV <= targetV) {
                    Log.d(LOG_TAG, "database 2 targetV= " + targetV+",oldV = "+oldV);
                    final String ADD_COLUMN_DOWNLOAD = "ALTER TABLE clouddisk ADD ";

                    db.execSQL(ADD_COLUMN_DOWNLOAD + "sync_is_first_download INTEGER");
                }
            }
        }
    }

    /* Creates the underlying database */
    private SQLiteOpenHelper dbHelper = null;

    /**
     * Always starts with the caller's selection and arguments, then for the row codes (2, 4, 6, 8,
     * 10) appends the id clause, so the id argument lands after the caller's arguments in the same
     * order as the placeholders.
     */
    private SelectionBuilder buildSelection(final Uri uri, final String selection,
                                            final String[] selectionArgs, final int match) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        selectionBuilder.addSelection(selection,selectionArgs);
        // Single-row URIs end with the row id.
        if (match == 2||match == 6||match == 4
                ||match == 8|| match == 10) {
            // ContentUris.parseId reads the last path segment, e.g. ".../remedy/7" with selection
            // "module = ?" and args ["x"] gives "(module = ?) AND (sync_id = ?)" with ["x", "7"].
            selectionBuilder.addSelection(
                    "sync_id = ?", String.valueOf(ContentUris.parseId(uri)));
        }
        return selectionBuilder;
    }


    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // When the unlock check answers false the database is never opened and the caller sees 0
        // rows deleted.
        if (!com.coloros.cloud.util.CloudDeviceInfo.isUserUnlocked(app.upload.crypto.AppContext.getContext())) {
            com.coloros.cloud.util.LogUtil2.error("DownloadManager", "checkUserUnlocked false");
            return 0;
        }

        // A writable handle is needed for delete; the helper opens or creates the file and runs
        // onCreate or onUpgrade on first use.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
            case 2: {
                // Codes 1 and 2 share one path: without an id every row matching the selection
                // goes, with an id at most that row.
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                count = db.delete("clouddisk", SelectionBuilder.getSelection(),
                        SelectionBuilder.getSelectionArgs());
                LogHelper.debug("===========delete:", count ,"xxx");
                // The service is started only when something was really removed; a delete that
                // matches nothing leaves it alone.
                if (count > 0) {
                    final Context context = getContext();
                    final Intent intent = new Intent(context, SyncFileService.class);
                    // manu_start is set on every start from this provider; module is added only
                    // when a non-empty value is present, otherwise an error is logged.
                    intent.putExtra("manu_start", true);
                    String module = null;
                    if (!TextUtils.isEmpty(module)) {
                        intent.putExtra("module", module);
                    }else{
                        com.coloros.cloud.util.LogUtil2.error("CloudDiskSyncProvider", "delete !!!!!!!!!no module!!!!!!!");
                    }
                    // The start goes through CloudUtils3.startServiceSafely with the provider's
                    // own context.
                    com.coloros.cloud.util.CloudUtils3.startServiceSafely(context, intent);
                }
                break;
            }

            // Only the whole-table code deletes shared uploads; a single-row URI (code 4) falls to
            // default and deletes nothing.
            case 3: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                count = db.delete("sync_share_upload", SelectionBuilder.getSelection(),
                        SelectionBuilder.getSelectionArgs());
                break;
            }
            case 5:
            case 6: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                count = db.delete("sync_remedy", SelectionBuilder.getSelection(),
                        SelectionBuilder.getSelectionArgs());
                break;
            }
            case 7:
            case 8: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                count = db.delete("sync_download_info", SelectionBuilder.getSelection(),
                        SelectionBuilder.getSelectionArgs());
                break;
            }
            case 9:
            case 10: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                count = db.delete("sync_upload_info", SelectionBuilder.getSelection(),
                        SelectionBuilder.getSelectionArgs());
                break;
            }
            // Unknown URIs and unhandled codes return 0 instead of throwing, unlike query, getType
            // and update.
            default:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public String getType(final Uri uri) {
        String ret;
        switch (URI_MATCHER.match(uri)) {
            // Every odd (whole-table) code shares one directory type.
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                ret = "vnd.android.cursor.dir/sync";
                break;

            // For a single clouddisk row the stored mimetype column wins, so a row holding
            // "image/jpeg" reports that type.
            case 2: {
                // Segment 0 is "clouddisk_all_syncs" and segment 1 the numeric id, since code 2
                // only matches a two-segment path.
                final String id = uri.getPathSegments().get(1);
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                final String mimeTypeWhere = "sync_id = ?";
                final String mimeType =
                        DatabaseUtils.stringForQuery(db,
                                "SELECT mimetype"
                                        + " FROM clouddisk"
                                        + " WHERE " + mimeTypeWhere, new String[]{id});

                // A null or empty stored mimetype falls back to the generic item type.
                ret = TextUtils.isEmpty(mimeType) ? "vnd.android.cursor.item/sync" : mimeType;
                break;
            }
            // Row URIs of the other tables always report the generic item type without reading the
            // database.
            case 4:
            case 6:
            case 8 :
            case 10:
                ret = "vnd.android.cursor.item/sync";
                break;


            // Unknown URIs throw IllegalArgumentException; the warning is logged only when
            // LogUtil2.loggable is set.
            default:
                if (LogUtil2.loggable) {
                    LogHelper.logWarning("calling getType on an unknown URI: ", uri, LOG_TAG);
                }
                throw new IllegalArgumentException(LogHelper.buildMessage("Unknown URI: ", uri));

        }
        return ret;

    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Locked state returns null before any database work, the same result as a failed insert.
        if (!com.coloros.cloud.util.CloudDeviceInfo.isUserUnlocked(app.upload.crypto.AppContext.getContext())) {
            com.coloros.cloud.util.LogUtil2.error("DownloadManager", "checkUserUnlocked false");
            return null;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);
        // Only keys explicitly copied below reach SQLite, so unknown keys in the caller's values
        // are dropped silently instead of failing the insert.
        final ContentValues filteredValues = new ContentValues();
        switch (match) {
            // Clouddisk rows: the common columns are copied first, then a sync_type-dependent set,
            // then the first-download flag and a forced retry count.
            case 1 :
                final Integer syncType = values.getAsInteger(
                        "sync_type");
                if (syncType != null) {
                    filteredValues.put("sync_type", syncType);
                }
                final String syncToken = values.getAsString(
                        "sync_token");
                if (syncToken != null) {
                    filteredValues.put("sync_token", syncToken);
                }
                final Integer syncPriority = values.getAsInteger(
                        "sync_priority");
                if (syncPriority != null) {
                    filteredValues.put("sync_priority", syncPriority);
                }
                final String cloudPath = values.getAsString(
                        "sync_file_path");
                if (cloudPath != null) {
                    filteredValues.put("sync_file_path", cloudPath);
                }
                final Integer control = values.getAsInteger(
                        "control");
                if (control != null) {
                    filteredValues.put("control", control);
                }
                final Integer status = values.getAsInteger(
                        "status");
                if (status != null) {
                    filteredValues.put("status", status);
                }
                final Long totalBytes = values.getAsLong(
                        "total_bytes");
                if (totalBytes != null) {
                    filteredValues.put("total_bytes", totalBytes);
                }
                final Integer currentBytes = values.getAsInteger(
                        "current_bytes");
                if (currentBytes != null) {
                    filteredValues.put("current_bytes", currentBytes);
                }
                final String record = values.getAsString(
                        "record");
                if (record != null) {
                    filteredValues.put("record", record);
                }
                final String module = values.getAsString(
                        "module");
                if (module != null) {
                    filteredValues.put("module", module);
                }
                final String extraInfo = values.getAsString(
                        "extra_info");
                if (extraInfo != null) {
                    filteredValues.put("extra_info", extraInfo);
                }
                final Long  batch = values.getAsLong(
                        "batch");
                if (batch != null) {
                    filteredValues.put("batch", batch);
                }
                final Long  errorStatus = values.getAsLong(
                        "sync_error_status");
                if (errorStatus != null) {
                    filteredValues.put("sync_error_status", errorStatus);
                }
                final Long  isDelete = values.getAsLong(
                        "sync_is_delete");
                if (isDelete != null) {
                    filteredValues.put("sync_is_delete", isDelete);
                }
                final String cloudPathUri = values.getAsString(
                        "sync_file_path_uri");
                if (cloudPathUri != null) {
                    filteredValues.put("sync_file_path_uri", cloudPathUri);
                }
                final String cachePathUri = values.getAsString(
                        "sync_cache_path_uri");
                if (cachePathUri != null) {
                    filteredValues.put("sync_cache_path_uri", cachePathUri);
                }
                // These comparisons unbox the sync_type just copied, so a clouddisk insert needs
                // sync_type; without it the unboxing throws NullPointerException.
                if(filteredValues.getAsInteger("sync_type") == 1) {
                    // Type 1 keeps MD5, image MIME, image direction and space id; other types drop
                    // these keys even if supplied.
                    final String md5 = values.getAsString(
                            "sync_file_md5");
                    if (md5 != null) {
                        filteredValues.put("sync_file_md5", md5);
                    }
                    final String mime = values.getAsString(
                            "sync_image_mime");
                    if (mime != null) {
                        filteredValues.put("sync_image_mime", mime);
                    }
                    final String direction = values.getAsString(
                            "sync_image_direction");
                    if (direction != null) {
                        filteredValues.put("sync_image_direction", direction);
                    }
                    final String spaceId = values.getAsString(
                            "space_id");
                    if (spaceId != null) {
                        filteredValues.put("space_id", spaceId);
                    }
                }else if(filteredValues.getAsInteger("sync_type") == 21
                        || filteredValues.getAsInteger("sync_type") == 22){
                    // Types 21 and 22 keep the remote file id and MD5.
                    final String fileId = values.getAsString(
                            "sync_file_id");
                    if (fileId != null) {
                        filteredValues.put("sync_file_id", fileId);
                    }
                    final String md5 = values.getAsString(
                            "sync_file_md5");
                    if (md5 != null) {
                        filteredValues.put("sync_file_md5", md5);
                    }
                }else if(filteredValues.getAsInteger("sync_type") == 41
                        || filteredValues.getAsInteger("sync_type") == 42
                        || filteredValues.getAsInteger("sync_type") == 43){
                    // Types 41, 42 and 43 keep file id, group id and ssoid; any other sync_type
                    // stores only the common columns.
                    final String syncFileId = values.getAsString(
                            "sync_file_id");
                    if (syncFileId != null) {
                        filteredValues.put("sync_file_id", syncFileId);
                    }
                    final String groupId = values.getAsString(
                            "group_id");
                    if (groupId != null) {
                        filteredValues.put("group_id", groupId);
                    }
                    final String ssoid = values.getAsString(
                            "ssoid");
                    if (ssoid != null) {
                        filteredValues.put("ssoid", ssoid);
                    }
                }
                // Read as a string and stored as given into the column that ALTER TABLE added with
                // INTEGER type.
                final String isFirstDownload = values.getAsString(
                        "sync_is_first_download");
                if (isFirstDownload != null) {
                    filteredValues.put("sync_is_first_download", isFirstDownload);
                }
                // Every new transfer row starts with retried 0, overriding any value the caller
                // passed.
                filteredValues.put(
                        "retried", 0);
                // SQLiteDatabase.insert returns -1 on failure rather than throwing, so that value
                // is checked before the service is started.
                final long rowID = db.insert("clouddisk", null, filteredValues);
                if (rowID == -1) {
                    Log.d(LOG_TAG, "couldn't insert into downloads database");
                    return null;
                }
                // A successful clouddisk insert always starts SyncFileService, carrying the row's
                // module (possibly null) as an extra.
                final Context context = getContext();
                final Intent intent = new Intent(context, SyncFileService.class);
                intent.putExtra("manu_start", true);
                intent.putExtra("module",filteredValues.getAsString("module"));
                com.coloros.cloud.util.CloudUtils3.startServiceSafely(context, intent);
                // The returned URI appends the new row id, e.g. id 42 gives CLOUDDISK_URI with
                // "/42" added.
                return ContentUris.withAppendedId(SyncRecordProvider.CLOUDDISK_URI, rowID);


            // Shared uploads copy just type, path, MD5 and file id; code 4 is not handled and ends
            // in the default null return.
            case 3 :
                final Integer share_upload_syncType = values.getAsInteger(
                        "sync_type");
                if (share_upload_syncType != null) {
                    filteredValues.put("sync_type", share_upload_syncType);
                }
                final String share_upload_cloudPath = values.getAsString(
                        "sync_file_path");
                if (share_upload_cloudPath != null) {
                    filteredValues.put("sync_file_path", share_upload_cloudPath);
                }
                final String share_upload_MD5 = values.getAsString(
                        "sync_file_md5");
                if (share_upload_MD5 != null) {
                    filteredValues.put("sync_file_md5", share_upload_MD5);
                }
                final String share_upload_file_id = values.getAsString(
                        "sync_file_id");
                if (share_upload_file_id != null) {
                    filteredValues.put("sync_file_id", share_upload_file_id);
                }
                // No service is started for shared uploads; the outcome is only the returned URI
                // or null.
                final long  share_upload_rowID = db.insert("sync_share_upload", null, filteredValues);
                if (share_upload_rowID == -1) {
                    Log.d(LOG_TAG, "couldn't insert into downloads database");
                    return null;
                }
                return ContentUris.withAppendedId(SyncRecordProvider.SHARE_UPLOAD_URI, share_upload_rowID);

            // Remedy inserts accept the row code 6 too, but the id in that URI is ignored and
            // SQLite assigns a new sync_id.
            case 5:
            case 6 :
                final String remedy_column_module  = values.getAsString(
                        "module");
                if (remedy_column_module != null) {
                    filteredValues.put("module", remedy_column_module );
                }
                Integer remedy_column_syncType = values.getAsInteger(
                        "sync_type");
                if (remedy_column_syncType != null) {
                    filteredValues.put("sync_type", remedy_column_syncType);
                }
                final String remedy_column_cloudPath = values.getAsString(
                        "sync_file_path");
                if (remedy_column_cloudPath != null) {
                    filteredValues.put("sync_file_path", remedy_column_cloudPath);
                }
                final String remedy_file_md5 = values.getAsString(
                        "sync_file_md5");
                if (remedy_file_md5 != null) {
                    filteredValues.put("sync_file_md5", remedy_file_md5);
                }
                final String remedy_file_id = values.getAsString(
                        "sync_file_id");
                if (remedy_file_id != null) {
                    filteredValues.put("sync_file_id", remedy_file_id);
                }
                final Integer fail_count = values.getAsInteger(
                        "fail_count");
                if (fail_count != null) {
                    filteredValues.put("fail_count",  fail_count);
                }
                final Integer sucess_count = values.getAsInteger(
                        "sucess_count");
                if (sucess_count != null) {
                    filteredValues.put("sucess_count",  sucess_count);
                }
                final Long fail_size = values.getAsLong(
                        "fail_size");
                if (fail_size != null) {
                    filteredValues.put("fail_size", fail_size );
                }
                final Long sucess_size = values.getAsLong(
                        "sucess_size");
                if (sucess_size != null) {
                    filteredValues.put("sucess_size", sucess_size );
                }
                final String sync_date = values.getAsString(
                        "sync_date");
                if (sync_date != null) {
                    filteredValues.put("sync_date", sync_date );
                }
                final Long sync_size = values.getAsLong(
                        "sync_size");
                if (sync_size != null) {
                    filteredValues.put("sync_size", sync_size );
                }
                // Failure is signalled by -1 from SQLite and reported to the caller as null.
                final long  remedy_rowID = db.insert("sync_remedy", null, filteredValues);
                if (remedy_rowID == -1) {
                    Log.d(LOG_TAG, "couldn't insert into downloads database");
                    return null;
                }
                return ContentUris.withAppendedId(SyncRecordProvider.REMEDY_URI, remedy_rowID);
            // Download-info inserts accept code 8 as well; the URI's id does not influence the new
            // row.
            case 7:
            case 8:
                final String download_info_column_id  = values.getAsString(
                        "sync_file_id");
                if (download_info_column_id != null) {
                    filteredValues.put("sync_file_id", download_info_column_id );
                }
                final String download_info_column_path  = values.getAsString(
                        "sync_file_path");
                if (download_info_column_path != null) {
                    filteredValues.put("sync_file_path", download_info_column_path );
                }
                final String download_info_column_module  = values.getAsString(
                        "module");
                if (download_info_column_module != null) {
                    filteredValues.put("module", download_info_column_module );
                }
                final String download_info_column_cache_path  = values.getAsString(
                        "cache_path");
                if (download_info_column_cache_path != null) {
                    filteredValues.put("cache_path", download_info_column_cache_path );
                }
                final String download_info_column_record  = values.getAsString(
                        "record");
                if (download_info_column_record != null) {
                    filteredValues.put("record", download_info_column_record );
                }
                final Integer download_info_column_status  = values.getAsInteger(
                        "status");
                if (download_info_column_status != null) {
                    filteredValues.put("status", download_info_column_status );
                }
                final Long download_info_column_end  = values.getAsLong(
                        "sync_file_end");
                if (download_info_column_end != null) {
                    filteredValues.put("sync_file_end", download_info_column_end );
                }
                final Long download_info_column_start  = values.getAsLong(
                        "sync_file_start");
                if (download_info_column_start != null) {
                    filteredValues.put("sync_file_start", download_info_column_start );
                }
                // The new id is appended to DOWNLOAD_INFO_URI for the returned URI.
                final long  download_info_rowID = db.insert("sync_download_info", null, filteredValues);
                if (download_info_rowID == -1) {
                    Log.d(LOG_TAG, "couldn't insert into downloads database");
                    return null;
                }
                return ContentUris.withAppendedId(SyncRecordProvider.DOWNLOAD_INFO_URI, download_info_rowID);
            // Upload-info inserts mirror download-info but key on MD5 instead of file id and have
            // no cache path.
            case 9:
            case 10:
                final String upload_info_column_md5  = values.getAsString(
                        "sync_file_md5");
                if (upload_info_column_md5 != null) {
                    filteredValues.put("sync_file_md5", upload_info_column_md5 );
                }
                final String upload_info_column_path  = values.getAsString(
                        "sync_file_path");
                if (upload_info_column_path != null) {
                    filteredValues.put("sync_file_path", upload_info_column_path );
                }
                final String upload_info_column_module  = values.getAsString(
                        "module");
                if (upload_info_column_module != null) {
                    filteredValues.put("module", upload_info_column_module );
                }
                final String upload_info_column_record  = values.getAsString(
                        "record");
                if (upload_info_column_record != null) {
                    filteredValues.put("record", upload_info_column_record );
                }
                final Integer upload_info_column_status  = values.getAsInteger(
                        "status");
                if (upload_info_column_status != null) {
                    filteredValues.put("status", upload_info_column_status );
                }
                final Long upload_info_column_end  = values.getAsLong(
                        "sync_file_end");
                if (upload_info_column_end != null) {
                    filteredValues.put("sync_file_end", upload_info_column_end );
                }
                final Long upload_info_column_start  = values.getAsLong(
                        "sync_file_start");
                if (upload_info_column_start != null) {
                    filteredValues.put("sync_file_start", upload_info_column_start );
                }
                final long  upload_info_rowID = db.insert("sync_upload_info", null, filteredValues);
                if (upload_info_rowID == -1) {
                    Log.d(LOG_TAG, "couldn't insert into downloads database");
                    return null;
                }
                return ContentUris.withAppendedId(SyncRecordProvider.UPLOAD_INFO_URI, upload_info_rowID);
            // Code 2, code 4 and any unmatched URI reach here and insert nothing.
            default:
                return null;
        }
    }

    /**
     * Initializes the content provider when it is created.
     */
    @Override
    public boolean onCreate() {
        // timeSource is created only if it was not already set.
        if(timeSource == null)
            timeSource = new SystemTimeSource(getContext());
        // Creating the helper does not open the file; the schema is built or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        // Returning true reports the provider as loaded even though the database has not been
        // opened yet.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs, final String sort) {
        // Locked state returns null, so callers must handle a null cursor as well as an empty one.
        if (!com.coloros.cloud.util.CloudDeviceInfo.isUserUnlocked(app.upload.crypto.AppContext.getContext())) {
            com.coloros.cloud.util.LogUtil2.error("DownloadManager", "checkUserUnlocked false");
            return null;
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        int match = URI_MATCHER.match(uri);
        // -1 is UriMatcher.NO_MATCH; an unknown URI throws IllegalArgumentException instead of
        // returning null.
        if (match == -1) {
            if (LogUtil2.loggable) {
                LogHelper.logWarning("querying unknown URI: ", uri, LOG_TAG);
            }
            throw new IllegalArgumentException(LogHelper.buildMessage("Unknown URI: ", uri));
        }

        // Stays null only on paths that never reach a query, such as the locked check above.
        Cursor ret = null;
        switch (match) {
            case 1:
            case 2: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                // Group-by and having are not used; the caller controls only projection, selection
                // and sort.
                ret = db.query("clouddisk", projection,
                        SelectionBuilder.getSelection(), SelectionBuilder.getSelectionArgs(),
                        null, null, sort);
                if (ret != null) {
                    // Registering the request URI lets a later notifyChange on it, or on a parent
                    // URI such as CLOUDDISK_URI, tell the cursor's observers to reload.
                    ret.setNotificationUri(getContext().getContentResolver(), uri);
                } else {
                    com.coloros.cloud.util.LogUtil2.verbose("DownloadManager", "query failed in downloads database");
                }
                break;
            }
            case 3:
            case 4: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                // Shared-upload cursors register their request URI the same way.
                ret = db.query("sync_share_upload", projection,
                        SelectionBuilder.getSelection(), SelectionBuilder.getSelectionArgs(),
                        null, null, sort);
                if (ret != null) {
                    ret.setNotificationUri(getContext().getContentResolver(), uri);
                } else {
                    com.coloros.cloud.util.LogUtil2.verbose("DownloadManager", "query failed in downloads database");
                }
                break;
            }

            case 5:
            case 6: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                // Remedy, download-info and upload-info cursors are returned without a
                // notification URI.
                ret = db.query("sync_remedy", projection,
                        SelectionBuilder.getSelection(), SelectionBuilder.getSelectionArgs(),
                        null, null, sort);
                break;
            }
            case 7:
            case 8: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                ret = db.query("sync_download_info", projection,
                        SelectionBuilder.getSelection(), SelectionBuilder.getSelectionArgs(),
                        null, null, sort);
                break;
            }
            case 9:
            case 10: {
                final SelectionBuilder selectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                ret = db.query("sync_upload_info", projection,
                        selectionBuilder.getSelection(), selectionBuilder.getSelectionArgs(),
                        null, null, sort);
                break;
            }
            default:

                break;
        }
        return ret;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection, final String[] selectionArgs) {
        // Locked state returns 0 without opening the database.
        if (!com.coloros.cloud.util.CloudDeviceInfo.isUserUnlocked(app.upload.crypto.AppContext.getContext())) {
            com.coloros.cloud.util.LogUtil2.error("DownloadManager", "checkUserUnlocked false");
            return 0;
        }
        int count = 0;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A control value in the update is what marks it as a request to (re)start syncing.
        final boolean startService = values.getAsInteger(
                "control") != null;

        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
            case 2: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                if (startService) {
                    // Resets the retry counter together with the control change; this adds the key
                    // to the caller's own ContentValues object.
                    values.put("retried", 0);
                }
                // SQLiteDatabase.update throws on empty values, so an empty update is skipped and
                // reports 0 rows.
                if (values.size() > 0) {
                    count = db.update(
                            "clouddisk",
                            values,
                            SelectionBuilder.getSelection(),
                            SelectionBuilder.getSelectionArgs());
                }
                // The service check runs whether or not any row was updated.
                final Context context = getContext();
                // A status of 190 also restarts the sync service.
                if (((values.getAsInteger("status") != null) &&
                        (values.getAsInteger("status") ==
                                190))
                        || startService) {
                    Log.d("xxx","=========update startservice");
                    final Intent intent = new Intent(context, SyncFileService.class);
                    intent.putExtra("manu_start", true);
                    // Module is always null here, so the module extra is never added and the error
                    // line is logged each time.
                    String module = null;
                    if(!TextUtils.isEmpty(module)){
                        intent.putExtra("module", module);
                    }else{
                        com.coloros.cloud.util.LogUtil2.error("CloudDiskSyncProvider", "update !!!!!!!!!no module!!!!!!!");
                    }
                    // Started through CloudUtils3.startServiceSafely with manu_start set, like
                    // delete and insert.
                    com.coloros.cloud.util.CloudUtils3.startServiceSafely(context, intent);
                }

                break;
            }
            // Remedy rows update without a service start or retry reset.
            case 5:
            case 6: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                if (values.size() > 0) {
                    count = db.update("sync_remedy", values, SelectionBuilder.getSelection(),
                            SelectionBuilder.getSelectionArgs());
                }
                break;
            }
            // Download-info rows update with a plain write and no side effects.
            case 7:
            case 8: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                if (values.size() > 0) {
                    count = db.update("sync_download_info", values, SelectionBuilder.getSelection(),
                            SelectionBuilder.getSelectionArgs());
                }
                break;
            }
            // Upload-info rows follow the same plain update path.
            case 9:
            case 10: {
                final SelectionBuilder SelectionBuilder =
                        buildSelection(uri, selection, selectionArgs, match);
                if (values.size() > 0) {
                    count = db.update("sync_upload_info", values, SelectionBuilder.getSelection(),
                            SelectionBuilder.getSelectionArgs());
                }
                break;
            }
            // Shared-upload codes 3 and 4 and unknown URIs end here and throw
            // UnsupportedOperationException.
            default:
                Log.d(LOG_TAG, "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException(
                        LogHelper.buildMessage("Cannot update URI: ", uri));
        }
        // Progress writes (current_bytes present) that changed at least one row notify observers;
        // other updates send no notification.
        if (count > 0 && values.getAsInteger("current_bytes") != null) {
            Long id = null;
            // Only code 2 carries an id into the notification, e.g. ".../clouddisk_all_syncs/5"
            // notifies CLOUDDISK_URI with "/5"; every other match notifies the bare URI.
            if(match == 2) {
                id = Long.parseLong(String.valueOf(ContentUris.parseId(uri)));
            }
            // One notification is sent per entry of NOTIFY_URIS, which today means the clouddisk
            // URI alone.
            for (final Uri notifyUri : NOTIFY_URIS) {
                if (id != null) {
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(notifyUri, id), null);
                } else {
                    getContext().getContentResolver().notifyChange(notifyUri, null);
                }
            }
        }
        // The count covers only the rows changed by the single db.update call; it stays 0 when
        // values were empty.
        return count;
    }
}
