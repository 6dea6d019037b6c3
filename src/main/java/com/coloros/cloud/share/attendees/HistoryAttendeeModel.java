/*
 * Reads and writes the history_attendee table directly through one process-wide DatabaseHelper,
 * without using the provider's URIs. The constructor opens the writable database. queryAttendees
 * returns rows with the newest update_time first. updateAttendee matches rows by contact_mode, and
 * insertAttendee always adds a new row. All of this runs on the caller's thread.
 */
package com.coloros.cloud.share.attendees;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.coloros.cloud.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class HistoryAttendeeModel {

    private Context context;
    private AgendaForContactsProvider.DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private static AgendaForContactsProvider.DatabaseHelper sDbHelper;

    /**
     * Created once under the class lock from the application context, so every model instance
     * shares one helper, and the helper keeps no reference to the caller's context.
     */
    private static synchronized AgendaForContactsProvider.DatabaseHelper getHelper(Context context) {
        if (sDbHelper == null) {
            sDbHelper = new AgendaForContactsProvider.DatabaseHelper(context.getApplicationContext());
        }
        return sDbHelper;
    }

    public HistoryAttendeeModel(Context context){
        this.context = context;
        dbHelper = getHelper(context);
        // Opening here runs DatabaseHelper.onCreate on first use, so the table exists before any
        // query or write.
        database = dbHelper.getWritableDatabase();
    }

    public List<Attendee> queryAttendees() {
        final List<Attendee> list = new ArrayList<>();

        // try-with-resources closes the cursor. On an exception it is logged and the rows read so
        // far are returned, so callers always get a list, possibly empty.
        try (Cursor cursor = database.query("history_attendee", null, null, null, null, null, "update_time" + " DESC ")){
            while (cursor.moveToNext()) {
                    int attendeeId = cursor.getInt(cursor.getColumnIndex("attendee_id"));
                    int ssoId = cursor.getInt(cursor.getColumnIndex("sso_id"));
                    int eventId = cursor.getInt(cursor.getColumnIndex("event_id"));
                    String attendeeName = cursor.getString(cursor.getColumnIndex("attendee_name"));
                    String contactMode = cursor.getString(cursor.getColumnIndex("contact_mode"));
                    int attendeeStatus = cursor.getInt(cursor.getColumnIndex("attendee_status"));
                    long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                    int attendeeRelationshiop = cursor.getInt(cursor.getColumnIndex("attendee_relationshiop"));
                    int attendeeType = cursor.getInt(cursor.getColumnIndex("attendee_type"));
                    list.add(new Attendee(attendeeId, ssoId, eventId, attendeeName, contactMode, attendeeStatus, updateTime, attendeeRelationshiop, attendeeType));
                }

        } catch (Exception e) {
            LogUtil2.error("HistoryAttendeeModel", "HistoryAttendeeModel query exception =" + e);
        }
        return list;
    }

    /**
     * _id is left out, so SQLite assigns it on insert and an update never rewrites it; a null
     * attendee gives null.
     */
    public ContentValues toContentValues(Attendee attendee) {
        if (null == attendee) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("attendee_id", attendee.getAttendeeId());
        cv.put("sso_id", attendee.getSsoId());
        cv.put("event_id", attendee.getEventId());
        cv.put("attendee_name", attendee.getAttendeeName());
        cv.put("contact_mode", attendee.getContactMode());
        cv.put("attendee_status", attendee.getAttendeeStatus());
        cv.put("update_time", attendee.getUpdateTime());
        cv.put("attendee_relationshiop", attendee.getRelationship());
        cv.put("attendee_type", attendee.getAttendeeType());

        return cv;
    }


    public long updateAttendee(Attendee attendee) {
        if (null == attendee) {
            return -1;
        }
        long count = 0;
        ContentValues cv = toContentValues(attendee);
        // Every row with the same contact_mode has all its columns replaced. For example, two rows
        // with contact "a@b" are both rewritten and 2 is returned; no match returns 0, and a null
        // attendee returns -1.
        count = database.update("history_attendee", cv, "contact_mode" + " =? ",new String[]{attendee.getContactMode()});
        return count;
    }

    public long insertAttendee(Attendee attendee) {
        long count = 0;
        ContentValues cv = toContentValues(attendee);
        if (null == cv) {
            return -1;
        }
        // Returns the new row id, or -1 on failure. Nothing checks for an existing contact_mode,
        // so inserting the same attendee twice stores two rows.
        count = database.insert("history_attendee", null, cv);
        return count;
    }

}
