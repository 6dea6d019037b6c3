/*
 * Serves three SQLite tables (images, filter directories and global status) through a content
 * provider, plus a call method that reports whether cloud use is allowed. The shared static
 * UriMatcher turns each URI into a code that picks the table and, for the /# forms, an _id
 * restriction taken from path segment 2. The database helper is created in onCreate. Each data
 * operation first checks that the user is unlocked and that the helper exists, and returns null or
 * 0 when not; bulkInsert throws instead. Writes send a change notification for the request URI,
 * and queries register for one unless nonotify=1 is given.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.cloud.RuntimeEnvironment;
import com.coloros.cloud.util.CloudDeviceInfo;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.LoginRunnable;
import com.coloros.cloud.util.PersistPrefUtils;
import com.coloros.cloud.util.RuntimePermissionAlert;

import java.util.ArrayList;
import java.util.List;

public class GalleryProvider extends ContentProvider {
    private static final String TAG = "GalleryProvider";
    /**
     * Built with -1, so a URI matching no pattern yields -1; each switch below sends that to its
     * default branch, which throws IllegalStateException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    private static final String AUTHORITY = "ocloudgallery";

    private static final String TABLE_IMAGE = "images";
    private static final String TABLE_FILTER_DIR = "filter_dirs";
    private static final String TABLE_GLOBAL_STATUS = "global_status";

    private static final String WHERE_ID_EQUALS = "_id=?";

    private static final String NO_NOTIFY = "nonotify";
    private static final String NO_NOTIFY_FLAG = "1";

    private static final String CLOUD_PRIVACY_STATE = "getCloudPrivacyState";
    private static final String CLOUD = "cloud";

    private static final int IMAGE = 1;
    private static final int IMAGE_ID = 2;

    private static final int FILTER_DIR = 20;
    private static final int FILTER_DIR_ID = 21;

    private static final int GLOBAL_STATUS = 40;
    private static final int GLOBAL_STATUS_ID = 41;

    private static final int PRIVATE = 1000;

    static {
        // The leading * matches any one first segment, so .../anything/images/7 matches IMAGE_ID
        // with segments anything, images, 7, and the id is segment 2.
        URI_MATCHER.addURI(AUTHORITY, "*/images", IMAGE);
        URI_MATCHER.addURI(AUTHORITY, "*/images/#", IMAGE_ID);

        URI_MATCHER.addURI(AUTHORITY, "*/filter_dirs", FILTER_DIR);
        URI_MATCHER.addURI(AUTHORITY, "*/filter_dirs/#", FILTER_DIR_ID);

        URI_MATCHER.addURI(AUTHORITY, "*/global_status", GLOBAL_STATUS);
        URI_MATCHER.addURI(AUTHORITY, "*/global_status/#", GLOBAL_STATUS_ID);

        // privacy gets a code but no case in the data methods, so using it with query, insert,
        // update, delete or getType throws Unknown URL.
        URI_MATCHER.addURI(AUTHORITY, "privacy", PRIVATE);

    }

    /**
     * Set in onCreate; each data method still checks it for null before use.
     */
    private GalleryDatabaseHelper dbHelper;

    /**
     * Shared by insert and bulkInsert. Inserts into the table chosen from the URI and returns the
     * URI with the new row id appended. Returns null when the user is locked, the database cannot
     * be opened, or insert gives no positive id.
     */
    private Uri insertInternal(Uri uri, ContentValues values) {
        if (!CloudDeviceInfo.isUserUnlocked(getContext()) || dbHelper == null) {
            LogUtil2.error(TAG, "insertInternal, mDatabaseHelper=" + dbHelper + ", checkUserUnlocked is false.");
            return null;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "query, getReadableDatabase failed.", e);
        }
        if (db == null) {
            return null;
        }
        long rowId = 0;
        // Works on a copy, or on an empty set, so adding _start_sync_time never changes the
        // caller's ContentValues.
        if (values == null) {
            values = new ContentValues();
        } else {
            values = new ContentValues(values);
        }
        final int table = URI_MATCHER.match(uri);
        String tableName;
        switch (table) {
            case IMAGE:
            case IMAGE_ID:
                // Image rows are stamped with the current wall-clock time in milliseconds,
                // overwriting any value the caller supplied.
                values.put("_start_sync_time", System.currentTimeMillis());
                tableName = TABLE_IMAGE;
                break;
            case GLOBAL_STATUS_ID:
            case GLOBAL_STATUS:
                tableName = TABLE_GLOBAL_STATUS;
                break;
            case FILTER_DIR_ID:
            case FILTER_DIR:
                tableName = TABLE_FILTER_DIR;
                break;
            default:
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        // SQLiteDatabase.insert returns -1 on failure, which the rowId > 0 check maps to null. Row
        // id 5 on .../images yields .../images/5.
        rowId = db.insert(tableName, null, values);
        LogUtil2.debug(TAG, "insertInternal, rowId=" + rowId);
        return rowId > 0 ? ContentUris.withAppendedId(uri, rowId) : null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Unlike the other data methods, a locked user or missing helper throws here instead of
        // returning 0 or null.
        if (!CloudDeviceInfo.isUserUnlocked(getContext()) || dbHelper == null) {
            LogUtil2.error(TAG, "bulkInsert, mDatabaseHelper=" + dbHelper + ", checkUserUnlocked is false.");
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("Couldn't open database for " + uri);
        }
        int table = URI_MATCHER.match(uri);
        int numInserted = 0;
        // One transaction wraps all rows. An SQLiteException ends the loop early and skips
        // setTransactionSuccessful, so endTransaction rolls the transaction back, yet the count
        // reached so far is still returned. An unknown URI throws from the first insertInternal
        // and is not caught here, but finally still ends the transaction.
        db.beginTransaction();
        try {
            int length = values.length;
            for (int i = 0; i < length; i++) {
                ContentValues contentValues = values[i];
                Uri result = insertInternal(uri, contentValues);
                if (result != null) {
                    numInserted++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            LogUtil2.errorWithThrowable(TAG, "bulkInsert insertInternal SQLiteException", ex);
        } finally {
            db.endTransaction();
        }
        // Observers are notified once for the whole batch, even when numInserted is 0, since
        // insertInternal itself sends no notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        LogUtil2.debug(TAG, "call method = " + method);
        // Only getCloudPrivacyState is handled here; any other method name goes to the base
        // ContentProvider.call, which returns null.
        if (method.equals(CLOUD_PRIVACY_STATE)) {
            Bundle result = new Bundle();
            // 1 when the license is accepted and, on export builds, all permissions are granted
            int cloud = 0;
            Context context = getContext();
            // With no context the result stays 0.
            if (context != null) {
                // Counts as accepted when either the stored license flag or the guide switch is
                // on.
                boolean licenseShown = PersistPrefUtils.isLicenseShown(context) || LoginRunnable.isGuideSwitchOn();
                boolean isPermissionsAllow = true;
                if (RuntimeEnvironment.isOppoExp) {
                    isPermissionsAllow = RuntimePermissionAlert.hasAllPermissions(context);
                }
                if (licenseShown && isPermissionsAllow) {
                    cloud = 1;
                }
            }
            LogUtil2.debug(TAG, " getCloudPrivacyState : " + (cloud == 1));
            // Callers read the answer from the "cloud" int key, where 1 means allowed and 0 means
            // not.
            result.putInt(CLOUD, cloud);
            return result;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        if (!CloudDeviceInfo.isUserUnlocked(getContext()) || dbHelper == null) {
            LogUtil2.error(TAG, "delete, mDatabaseHelper=" + dbHelper + ", checkUserUnlocked is false.");
            return 0;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "delete, getReadableDatabase failed.", e);
        }
        if (db == null) {
            return 0;
        }
        int table = URI_MATCHER.match(uri);
        int count = 0;
        String tableName;
        String clause = null;
        switch (table) {
            case IMAGE:
                tableName = TABLE_IMAGE;
                break;
            case IMAGE_ID:
                tableName = TABLE_IMAGE;
                // The # in the pattern guarantees a numeric segment 2, so it is concatenated into
                // the clause directly, for example _id=7.
                clause = "_id=" + uri.getPathSegments().get(2);
                break;
            case FILTER_DIR_ID:
                tableName = TABLE_FILTER_DIR;
                clause = "_id=" + uri.getPathSegments().get(2);
                break;
            case FILTER_DIR:
                tableName = TABLE_FILTER_DIR;
                break;
            case GLOBAL_STATUS_ID:
                tableName = TABLE_GLOBAL_STATUS;
                clause = "_id=" + uri.getPathSegments().get(2);
                break;
            case GLOBAL_STATUS:
                tableName = TABLE_GLOBAL_STATUS;
                break;
            default:
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        // A caller's where is parenthesised and ANDed with the id clause, for example _id=7 AND
        // (name=?). whereArgs then bind only the caller's placeholders, because the id is inlined.
        if (!TextUtils.isEmpty(where)) {
            if (!TextUtils.isEmpty(clause)) {
                clause = clause + " AND (" + where + ")";
            } else {
                clause = where;
            }
        }
        // Any error from the delete is logged and treated as 0 rows deleted.
        try {
            count = db.delete(tableName, clause, whereArgs);
        } catch (Throwable e) {
            LogUtil2.error(TAG, "delete, error=" + e.getMessage());
        }
        // Notification is skipped while a transaction is open on this database and when nothing
        // was deleted.
        boolean inTransaction = db.inTransaction();
        if (count > 0 && !inTransaction) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        LogUtil2.debug(TAG, "delete, selection=" + where + ", count=" + count);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // All six data codes report the same directory MIME type, including the single-row /#
        // forms.
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case IMAGE:
            case IMAGE_ID:
            case FILTER_DIR:
            case FILTER_DIR_ID:
            case GLOBAL_STATUS:
            case GLOBAL_STATUS_ID:
                return "vnd.android.cursor.dir/ocloud";
            default:
                throw new IllegalStateException("Unknown URL: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Observers are notified only when a row was actually inserted.
        Uri item = insertInternal(uri, values);
        if (item != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return item;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database is opened later, by each operation's
        // getWritableDatabase or getReadableDatabase call. Returning true reports a successful
        // load.
        dbHelper = new GalleryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (!CloudDeviceInfo.isUserUnlocked(getContext()) || dbHelper == null) {
            LogUtil2.error(TAG, "query, mDatabaseHelper=" + dbHelper + ", checkUserUnlocked is false.");
            return null;
        }
        int match = URI_MATCHER.match(uri);
        LogUtil2.verbose(TAG, "query, uri=" + uri + ", selection=" + selection + ", table=" + match);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "query, getReadableDatabase failed.", e);
        }

        if (db == null) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> selectionArgList = new ArrayList<String>();
        // The optional limit query parameter is passed to SQLiteQueryBuilder as the LIMIT clause.
        // When absent it is null and no limit applies.
        String limit = uri.getQueryParameter("limit");
        switch (match) {
            case IMAGE:
                qb.setTables(TABLE_IMAGE);
                break;
            case IMAGE_ID:
                qb.setTables(TABLE_IMAGE);
                // Here the id is bound as a ? through selectionArgList, not inlined as delete and
                // update do.
                qb.appendWhere(WHERE_ID_EQUALS);
                selectionArgList.add(uri.getPathSegments().get(2));
                break;
            case FILTER_DIR:
                qb.setTables(TABLE_FILTER_DIR);
                break;
            case FILTER_DIR_ID:
                qb.setTables(TABLE_FILTER_DIR);
                qb.appendWhere(WHERE_ID_EQUALS);
                selectionArgList.add(uri.getPathSegments().get(2));
                break;
            case GLOBAL_STATUS:
                qb.setTables(TABLE_GLOBAL_STATUS);
                break;
            case GLOBAL_STATUS_ID:
                qb.setTables(TABLE_GLOBAL_STATUS);
                qb.appendWhere(WHERE_ID_EQUALS);
                selectionArgList.add(uri.getPathSegments().get(2));
                break;
            default:
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }
        try {
            // The builder places the appendWhere text before the caller's selection, so the URI id
            // must be the first bound argument. For /images/7 with selectionArgs {"a"}, the array
            // becomes {"7","a"}.
            int uriArgCount = selectionArgList.size();
            if (uriArgCount != 0) {
                int whereArgsCount = selectionArgs == null ? 0 : selectionArgs.length;
                int newCount = uriArgCount + whereArgsCount;
                String[] newSelectionArgs = new String[newCount];
                int index = 0;
                for (int i = 0; i < uriArgCount; ++i) newSelectionArgs[index++] = selectionArgList.get(i);
                for (int i = 0; i < whereArgsCount; ++i) newSelectionArgs[index++] = selectionArgs[i];
                selectionArgs = newSelectionArgs;
            }
            Cursor cursor = qb.query(db, projection, selection, selectionArgs, null,
                    null, sortOrder, limit);
            if (null != cursor) {
                // Registering the notification URI lets the cursor observe the notifyChange calls
                // from the write methods. nonotify=1 opts out; any other value, or none, keeps it.
                String  notifyFlag = uri.getQueryParameter(NO_NOTIFY);
                if (TextUtils.isEmpty(notifyFlag) || !notifyFlag.equals(NO_NOTIFY_FLAG)) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }
            return cursor;
        } catch (SQLiteException ex) {
            LogUtil2.errorWithThrowable(TAG, "query, failed ", ex);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil2.verbose(TAG, "update, uri=" + uri + ", values=" + values);
        if (!CloudDeviceInfo.isUserUnlocked(getContext()) || dbHelper == null) {
            LogUtil2.error(TAG, "update, mDatabaseHelper=" + dbHelper + ", checkUserUnlocked is false.");
            return 0;
        }
        int updateCount = 0;
        int table = URI_MATCHER.match(uri);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtil2.errorWithThrowable(TAG, "query, getReadableDatabase failed.", e);
        }
        if (db == null) {
            return 0;
        }

        String tableName;
        String clause = null;
        switch (table) {
            case IMAGE:
                tableName = TABLE_IMAGE;
                break;
            case IMAGE_ID:
                tableName = TABLE_IMAGE;
                clause = "_id=" + uri.getPathSegments().get(2);
                break;
            case FILTER_DIR_ID:
                tableName = TABLE_FILTER_DIR;
                clause = "_id=" + uri.getPathSegments().get(2);
                break;
            case FILTER_DIR:
                tableName = TABLE_FILTER_DIR;
                break;
            case GLOBAL_STATUS_ID:
                // No break here: this case falls through to GLOBAL_STATUS, which sets the table
                // name after the id clause is built.
                clause = "_id=" + uri.getPathSegments().get(2);
            case GLOBAL_STATUS:
                tableName = TABLE_GLOBAL_STATUS;
                break;
            default:
                throw new IllegalStateException("Unknown URL: " + uri.toString());
        }


        // Combined as in delete: id clause AND (selection), with selectionArgs binding only the
        // caller's placeholders.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(clause)) {
                clause += " AND (" + selection + ")";
            } else {
                clause = selection;
            }
        }
        // Any exception from the update is logged and counted as 0, so a failure and a selection
        // matching no rows both return 0.
        try {
            updateCount = db.update(tableName, values, clause, selectionArgs);
        } catch (Exception e) {
            LogUtil2.error(TAG, "update, e=" + e.getMessage());
        }
        // As in delete, observers are notified only when rows changed and no transaction is open.
        boolean inTransaction = db.inTransaction();
        if (updateCount > 0 && !inTransaction) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updateCount;
    }
}
