/*
 * Serves the history_attendee table of the contacts_record.db SQLite database as a content
 * provider, under two URI shapes: the whole table (match code 1) and one row by numeric id (match
 * code 2). onCreate builds the DatabaseHelper, and each query, insert, update and delete call
 * matches the URI first. For the id form, the call appends "_id=<id>" to the caller's selection
 * with AND. A URI that matches neither shape gives a null Uri or Cursor, or a count of 0. The
 * nested DatabaseHelper also serves HistoryAttendeeModel, which opens the same database file
 * without going through these URIs.
 */
package com.coloros.cloud.share.attendees;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class AgendaForContactsProvider extends ContentProvider {
    /**
     * Maps the authority plus "contacts_birth" to 1 and "contacts_birth/<number>" to 2; any other
     * URI matches as NO_MATCH (-1) and falls to the default branch of every switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper dbHelper;

    static {
        URI_MATCHER.addURI("com.oppo.calendar.agenda", "contacts_birth", 1);
        URI_MATCHER.addURI("com.oppo.calendar.agenda", "contacts_birth/#", 2);
    }

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens nothing here; the file and table are created on the first
        // getReadableDatabase or getWritableDatabase call, so returning true does not mean the
        // database exists yet.
        dbHelper = new DatabaseHelper(getContext(), "contacts_record.db", null, 1);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase dbRead = dbHelper.getWritableDatabase();
        Uri uriReturn = null;
        // Only the table URI inserts; an id URI such as contacts_birth/5 falls to default and
        // returns null without touching the database.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                long newId = dbRead.insert("history_attendee", null, values);
                // SQLiteDatabase.insert returns -1 on failure, and AUTOINCREMENT row ids start at
                // 1, so only a real row builds a result URI; for example, id 7 gives
                // contacts_birth/7.
                if (newId > 0) {
                    uriReturn = ContentUris.withAppendedId(uri, newId);
                }
                return uriReturn;
            default:
                return uriReturn;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                cursor = dbRead.query("history_attendee", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                // The id from the URI is inlined and ANDed after the caller's selection. For
                // example, contacts_birth/42 with "event_id=?" becomes "event_id=? and
                // _id=42", so selectionArgs still bind only the caller's placeholders.
                String rawContactId = ContentUris.parseId(uri) + "";
                String selectionNew = "_id=" + rawContactId;
                if (!TextUtils.isEmpty(selection)) {
                    selectionNew = selection + " and " + selectionNew;
                }
                cursor = dbRead.query("history_attendee", projection, selectionNew, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase dbRead = dbHelper.getWritableDatabase();
        int result = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                result = dbRead.update("history_attendee", values, where, whereArgs);
                break;
            case 2:
                // Builds the same "caller where AND _id=<id>" condition as query, so whereArgs
                // bind only the caller's own placeholders and the id is never a bound argument.
                String rawContactId = ContentUris.parseId(uri) + "";
                String selectionNew = "_id=" + rawContactId;
                if (!TextUtils.isEmpty(where)) {
                    selectionNew = where + " and " + selectionNew;
                }
                result = dbRead.update("history_attendee", values, selectionNew, whereArgs);
                break;
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase dbRead = dbHelper.getWritableDatabase();
        int result = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                result = dbRead.delete("history_attendee", where, whereArgs);
                break;
            case 2:
                // With an empty where this deletes exactly the row with that _id; with a where
                // both conditions must hold, so the count is 0 or 1.
                String rawContactId = ContentUris.parseId(uri) + "";
                String selectionNew = "_id=" + rawContactId;
                if (!TextUtils.isEmpty(where)) {
                    selectionNew = where + " and " + selectionNew;
                }
                result = dbRead.delete("history_attendee", selectionNew, whereArgs);
                break;
        }
        return result;
    }

    /**
     * The public constructor fixes the file name and schema version 1, matching the private
     * four-argument call in the provider's onCreate, so both paths open the same file at the same
     * version.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            this(context, "contacts_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE history_attendee( _id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_id INTEGER, sso_id INTEGER, event_id INTEGER, attendee_name VARCHAR(20),  contact_mode VARCHAR(50),attendee_status INTEGER,update_time LONG, attendee_relationshiop INTEGER, attendee_type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no data: the table is dropped and recreated with the same schema,
            // so every stored history row is lost.
            db.execSQL("DROP TABLE IF EXISTS " + "history_attendee");
            db.execSQL("CREATE TABLE history_attendee( _id INTEGER PRIMARY KEY AUTOINCREMENT, attendee_id INTEGER, sso_id INTEGER, event_id INTEGER, attendee_name VARCHAR(20),  contact_mode VARCHAR(50),attendee_status INTEGER,update_time LONG, attendee_relationshiop INTEGER, attendee_type INTEGER)");
        }

        private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
    }
}
