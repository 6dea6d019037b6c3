/*
 * Singleton wrapper around the ContentResolver for the sync rows. Every instance method is
 * synchronized on the singleton and works on SyncProvider.CONTENT_URI, and deleteAll also clears
 * the secondary and tertiary URIs. init must supply a Context before the first getInstance, since
 * the constructor takes the resolver from it. SyncInfoQuery holds a selection and its arguments
 * and runs the query.
 */
package com.oppo.ocloud.clouddisk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class SyncInfoProvider {
    private static volatile SyncInfoProvider sInstance;
    /**
     * Only the constructor reads this, so an init after the first getInstance does not change the
     * resolver already taken.
     */
    private static Context sContext;
    private ContentResolver mResolver;
    private Uri uri = SyncProvider.CONTENT_URI;

    private SyncInfoProvider() {
        mResolver = sContext.getContentResolver();
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static SyncInfoProvider getInstance() {
        if (sInstance == null) {
            synchronized (SyncInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new SyncInfoProvider();
                }
            }
        }
        return sInstance;
    }

    public synchronized ContentResolver getResolver() {
        return mResolver;
    }

    /**
     * Returns the id from the last segment of the inserted row's URI, or 0 when the resolver
     * returns null. Example: a URI ending in /17 yields 17.
     */
    public synchronized long insert(SyncInfo info) {
        ContentValues values = info.toValues();
        Uri uri = mResolver.insert(SyncProvider.CONTENT_URI, values);
        long id = 0;
        if (uri != null) {
            id = Long.parseLong(uri.getLastPathSegment());
        }
        return id;
    }

    /**
     * Flags matching rows with sync_is_delete 1 and an empty record rather than removing them.
     * delete is the method that removes rows.
     */
    public synchronized void markDeleted(String where, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("record", "");
        values.put("sync_is_delete", Integer.valueOf(1));

        mResolver.update(uri, values, where, selectionArgs);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public synchronized Cursor query(SyncInfoProvider.SyncInfoQuery query) {
        Cursor cursor = query.query(mResolver, null, uri);
        if (cursor == null) {
            return null;
        }
        return cursor;
    }

    public synchronized void markForRetry(String where, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put("control", Integer.valueOf(1));
        values.put("retried", Integer.valueOf(0));

        mResolver.update(uri, values, where, selectionArgs);

    }

    /**
     * Gives rows the control 0 and status 190 that toValues writes for new rows, which
     * startDownloadIfReady treats as ready, plus retried 0. Example: ids 3 and 8 produce "(sync_id
     * = ? OR sync_id = ? )" with arguments "3" and "8". No ids produce "()" with no arguments.
     */
    public synchronized void resetByIds(long... ids) {
        ContentValues values = new ContentValues();
        values.put("control", Integer.valueOf(0));
        values.put("retried", Integer.valueOf(0));
        values.put("status", Integer.valueOf(190));
        // selection of the form (sync_id = ? OR sync_id = ? ...)
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                builder.append("OR ");
            }
            builder.append("sync_id");
            builder.append(" = ? ");
        }
        String where = builder.append(")").toString();
        String[] selectionArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selectionArgs[i] = Long.toString(ids[i]);
        }
        mResolver.update(uri, values, where, selectionArgs);
    }

    public synchronized void delete(String where, String[] selectionArgs) {
        mResolver.delete(uri, where, selectionArgs);
    }

    /**
     * Empties all three provider URIs, not just the one the other methods use. onAccountLogout
     * calls this.
     */
    public synchronized void deleteAll() {
        mResolver.delete(SyncProvider.CONTENT_URI, null, null);
        mResolver.delete(SyncProvider.SECONDARY_CONTENT_URI, null, null);
        mResolver.delete(SyncProvider.TERTIARY_CONTENT_URI, null, null);
    }

    public static class SyncInfoQuery {
        private String mWhere;

        private String[] mSelectionArgs;

        public SyncInfoQuery setSelection(String where) {
            mWhere = where;
            return this;
        }

        public SyncInfoQuery setSelectionArgs(String[] selectionArgs) {
            mSelectionArgs = selectionArgs;
            return this;
        }

        /**
         * The null projection asks for all columns, and the null sort order leaves ordering to the
         * provider.
         */
        Cursor query(ContentResolver contentResolver, String[] projection,
                Uri uri) {
            return contentResolver.query(uri, projection, mWhere,
                    mSelectionArgs, null);
        }
    }
}
