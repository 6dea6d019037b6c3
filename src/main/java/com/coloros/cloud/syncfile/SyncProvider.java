/*
 * Keeps the transfer rows and the upload resume records in one SQLite database behind four URI
 * patterns. Every operation maps the URI to one of two tables, and a row URI narrows the caller's
 * selection to that _id. insert and update stamp lastmod on a copy of the values. insert answers
 * with the new row's URI and notifies it, while update and delete notify the URI they were given.
 * Only writes to the whole transfer table start SyncFileService: any insert there, and an update
 * there only when it writes control or retried.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of the file transfers (SyncContract.ALL_SYNCS_URI): one row per upload or download,
 * written by SyncProviderManager and the tasks, read by SyncFileService. all_syncs/upload holds the
 * resume records of uploads, keyed by md5. Changes are announced on the URI that was written, so
 * SyncNotifier can read the row's progress. A new transfer row, or a change of transfer rows,
 * starts SyncFileService, which looks at the pending rows again.
 */
public class SyncProvider extends ContentProvider {
    private static final String TAG = "SyncProvider";
    /**
     * A URI with any other authority matches nothing, and tableOf then rejects it.
     */
    private static final String AUTHORITY = "com.coloros.cloud.syncfile.SyncProvider";
    private static final String TABLE_SYNCS = "syncs";
    private static final String TABLE_UPLOADS = "upload_syncs";
    private static final int ALL_SYNCS = 1;
    private static final int ONE_SYNC = 2;
    private static final int ALL_UPLOADS = 3;
    private static final int ONE_UPLOAD = 4;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches digits only, so the literal "upload" segment never collides with row ids
        // under all_syncs.
        URI_MATCHER.addURI(AUTHORITY, "all_syncs", ALL_SYNCS);
        URI_MATCHER.addURI(AUTHORITY, "all_syncs/upload", ALL_UPLOADS);
        URI_MATCHER.addURI(AUTHORITY, "all_syncs/upload/#", ONE_UPLOAD);
        URI_MATCHER.addURI(AUTHORITY, "all_syncs/#", ONE_SYNC);
    }

    private DatabaseHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "sync_files.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Unless the insert sets them, new transfer rows start at status 190, priority 0,
            // current_bytes 0 and total_bytes -1.
            db.execSQL("CREATE TABLE " + TABLE_SYNCS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "sync_type INTEGER,"
                    + "sync_token TEXT,"
                    + "sync_priority INTEGER DEFAULT 0,"
                    + "sync_file_path TEXT,"
                    + "sync_file_id TEXT,"
                    + "sync_file_md5 TEXT,"
                    + "sync_image_mime TEXT,"
                    + "sync_image_direction TEXT,"
                    + "ssid TEXT,"
                    + "group_id INTEGER DEFAULT 0,"
                    + "batch INTEGER DEFAULT 0,"
                    + "save INTEGER DEFAULT 0,"
                    + "control INTEGER DEFAULT 0,"
                    + "status INTEGER DEFAULT 190,"
                    + "retried INTEGER DEFAULT 0,"
                    + "current_bytes INTEGER DEFAULT 0,"
                    + "total_bytes INTEGER DEFAULT -1,"
                    + "record TEXT,"
                    + "mimetype TEXT,"
                    + "_data TEXT,"
                    + "mediaprovider_uri TEXT,"
                    + "destination INTEGER DEFAULT 0,"
                    + "title TEXT,"
                    + "description TEXT,"
                    + "uri TEXT,"
                    + "hint TEXT,"
                    + "allow_write INTEGER DEFAULT 0,"
                    + "lastmod INTEGER)");
            // sync_file_md5 has no unique constraint, so a lookup by md5 may return more than one
            // row.
            db.execSQL("CREATE TABLE " + TABLE_UPLOADS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "sync_file_md5 TEXT,"
                    + "upload_info TEXT,"
                    + "lastmod INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file is opened on the first read or write.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Every operation passes through here. A URI that matched nothing throws
     * IllegalArgumentException.
     */
    private static String tableOf(int match, Uri uri) {
        switch (match) {
            case ALL_SYNCS:
            case ONE_SYNC:
                return TABLE_SYNCS;
            case ALL_UPLOADS:
            case ONE_UPLOAD:
                return TABLE_UPLOADS;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * For a row URI the id is added to the caller's selection as one more parameter.
     */
    private static String whereOf(int match, String selection) {
        // For all_syncs/5 with selection "status = ?", the result is "(status = ?) AND _id = ?",
        // and argsOf gives the arguments plus "5".
        if (match == ONE_SYNC || match == ONE_UPLOAD) {
            return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
        }
        return selection;
    }

    /**
     * The id is appended last so it lines up with the placeholder that whereOf adds at the end.
     */
    private static String[] argsOf(int match, Uri uri, String[] selectionArgs) {
        if (match == ONE_SYNC || match == ONE_UPLOAD) {
            List<String> args = new ArrayList<>();
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            args.add(String.valueOf(ContentUris.parseId(uri)));
            return args.toArray(new String[0]);
        }
        return selectionArgs;
    }

    /**
     * An IllegalStateException from startService is only logged, so the write that triggered it
     * still returns its result.
     */
    private void startSyncService() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, SyncFileService.class));
        } catch (IllegalStateException e) {
            LogUtil2.error(TAG, "start SyncFileService failed. e = " + e);
        }
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            // A null observer means no registered observer is left out of the notice.
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableOf(match, uri), projection, whereOf(match, selection),
                argsOf(match, uri, selectionArgs), null, null, sortOrder);
        if (cursor != null && getContext() != null) {
            // Ties the cursor to the queried URI, so a later notifyChange on it reaches the
            // cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int match = URI_MATCHER.match(uri);
        String table = tableOf(match, uri);
        boolean item = match == ONE_SYNC || match == ONE_UPLOAD;
        // For example, all_syncs/7 gives
        // "vnd.android.cursor.item/com.coloros.cloud.syncfile.SyncProvider.syncs".
        return (item ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + AUTHORITY + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = URI_MATCHER.match(uri);
        // Only collection URIs accept inserts. The id comes from the table's AUTOINCREMENT key.
        if (match != ALL_SYNCS && match != ALL_UPLOADS) {
            throw new IllegalArgumentException("Cannot insert into URI: " + uri);
        }
        // Copied so that stamping lastmod leaves the caller's values untouched.
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put("lastmod", System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(tableOf(match, uri), null, row);
        // SQLite reports a failed insert as -1. The caller then gets null, no notice is sent and
        // the service is not started.
        if (id < 0) {
            LogUtil2.error(TAG, "insert failed: " + uri);
            return null;
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        notifyChange(rowUri);
        // Inserts into the upload resume table do not start the service.
        if (match == ALL_SYNCS) {
            startSyncService();
        }
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        // delete sets no lastmod and never starts the service. A notice goes out only when rows
        // were removed.
        int count = helper.getWritableDatabase().delete(tableOf(match, uri), whereOf(match, selection),
                argsOf(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put("lastmod", System.currentTimeMillis());
        int count = helper.getWritableDatabase().update(tableOf(match, uri), row, whereOf(match, selection),
                argsOf(match, uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
            // Only updates through the whole all_syncs URI can start the service. An update
            // through a row URI such as all_syncs/5 only notifies, even when it writes control.
            if (match == ALL_SYNCS && (row.containsKey("control") || row.containsKey("retried"))) {
                startSyncService();
            }
        }
        return count;
    }
}
