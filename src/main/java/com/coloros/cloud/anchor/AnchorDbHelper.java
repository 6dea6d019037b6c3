/*
 * Keeps a sync anchor timestamp per module and sync type in the anchor table of the shared cloud
 * database. setLast updates or inserts the timestamp, and getLast reads the newest matching row
 * back into an Anchor. clearAnchors hands deletion of a module's rows to ClearAnchorsTask on a
 * background thread. All of them go through getDatabase, which opens the database once and caches
 * the handle in this process-wide singleton.
 */
package com.coloros.cloud.anchor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import text.LogHelper;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.database.CloudDatabaseManager;
import com.coloros.cloud.util.CloudUtils;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;

public class AnchorDbHelper {
    static final String TAG2 = "AnchorDBHelper";
    private static final String[] PROJECTION = new String[]{"_id", "module", "sync_type", "timestamp"};
    private static volatile AnchorDbHelper instance = null;
    final Context context;
    private SQLiteDatabase database;

    private AnchorDbHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field; the first caller's application context is kept
     * and later arguments are ignored.
     */
    public static AnchorDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AnchorDbHelper.class) {
                if (instance == null) {
                    instance = new AnchorDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the anchor for the module and sync type, or null when there is no database, no
     * matching row, or the query throws.
     */
    public Anchor getLast(String module, int syncType) {
        Cursor cursor = null;
        Anchor anchor = null;
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return null;
            }
            // Sync type is passed as text because selection arguments are strings. Sorting newest
            // first means that, when several rows match, only the latest timestamp is returned.
            cursor = database.query("anchor", PROJECTION, "module=? AND sync_type=?", new String[]{module, String.valueOf(syncType)}, null, null, "timestamp DESC");
            if (cursor != null && cursor.moveToFirst()) {
                anchor = new Anchor();
                anchor.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
                anchor.setModule(cursor.getString(cursor.getColumnIndex("module")));
                anchor.setSyncType(cursor.getString(cursor.getColumnIndex("sync_type")));
                anchor.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            }
        } catch (Exception e) {
            LogUtil2.error(TAG2, "getLast failed. e = " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return anchor;
    }

    /**
     * Updates the timestamp in place and inserts only when no row matched, so repeated calls keep
     * one row per pair. Example: setLast("contact", 1, 500) on an empty table inserts a row, then
     * setLast("contact", 1, 900) updates it to 900. A missing database returns before the recovery
     * report.
     */
    public void setLast(String module, int syncType, long timestamp) {
        LogUtil2.info(TAG2, LogHelper.newBuilder("setLast [", module, "][", syncType, "][").append(timestamp).append("]").toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put("timestamp", Long.valueOf(timestamp));
        if (getDatabase() == null) {
            return;
        }
        if (getDatabase().update("anchor", contentValues, "module=? AND sync_type=?", new String[]{module, String.valueOf(syncType)}) == 0) {
            // Module and sync type are added only for the insert, since the update above changes
            // nothing but the timestamp.
            contentValues.put("module", module);
            contentValues.put("sync_type", Integer.valueOf(syncType));
            getDatabase().insert("anchor", null, contentValues);
        }
        CloudUtils.reportRecoveryAnchorUpdate(AppComponentImpl.getInstance().getContext(), module);
    }

    /**
     * Returns at once; the rows are deleted later on a background thread, so a getLast right after
     * this may still see them.
     */
    public void clearAnchors(String module) {
        ThreadUtils.runInBackground(new ClearAnchorsTask(this, module));
    }

    /**
     * Opened on first use and kept; a null result is not cached, so the next call tries to open it
     * again.
     */
    final SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = CloudDatabaseManager.getInstance(this.context).openDatabase();
        }
        return this.database;
    }
}
