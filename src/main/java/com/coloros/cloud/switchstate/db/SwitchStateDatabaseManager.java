/*
 * Stores the sync switch state in a one-table SQLite database through a process-wide singleton.
 * Each operation first calls getDatabase, which opens the writable database lazily or reopens it
 * once it is closed; if that yields null, the operation returns early, and queryState returns
 * null. Writes go through toContentValues, which maps only the non-null fields of a
 * SwitchStateParams to columns. Reads go through readState, which builds a new object from one
 * cursor row. The public instance methods all synchronize on the single instance, so calls from
 * several threads run one at a time.
 */
package com.coloros.cloud.switchstate.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.coloros.cloud.switchstate.SwitchStateParams;
import com.coloros.cloud.util.LogUtil2;

public class SwitchStateDatabaseManager {
    private static final String TAG = "SwitchStateDatabaseManager";
    private static SwitchStateDatabaseManager instance;
    private SQLiteDatabase database;
    private SwitchStateDbHelper helper;

    private SwitchStateDatabaseManager(Context context) {
        this.helper = new SwitchStateDbHelper(context);
    }

    /**
     * Only the first call's context is used to build the helper; contexts passed later are
     * ignored.
     */
    public static synchronized SwitchStateDatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SwitchStateDatabaseManager.class) {
                if (instance == null) {
                    instance = new SwitchStateDatabaseManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A failed open is only logged and the field is left as it was, so the result can be null;
     * every caller checks for that.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            try {
                this.database = this.helper.getWritableDatabase();
            } catch (Exception e) {
                LogUtil2.error(TAG, "openDatabase error= " + e);
            }
        }
        return this.database;
    }

    public synchronized SwitchStateParams queryState() {
        getDatabase();
        SwitchStateParams result = null;
        Cursor cursor = null;
        if (this.database == null) {
            return null;
        }
        try {
            // The limit "1" with no selection or order returns just one row of the table; an empty
            // table or a failed query yields null.
            cursor = this.database.query("switch_status", null, null, null, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                result = readState(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Null fields are left out rather than written as NULL, so an update changes only the columns
     * the object carries. id, health and record are never written: _id comes from the
     * AUTOINCREMENT key, and the table has no health or record column.
     */
    private ContentValues toContentValues(SwitchStateParams para) {
        if (para == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        if (para.getVersion() != null) {
            values.put("version", para.getVersion());
        }
        if (para.getDirty() != null) {
            values.put("dirty", para.getDirty());
        }
        if (para.getTimingBackup() != null) {
            values.put("auto_sync_timing_backup", para.getTimingBackup());
        }
        if (para.getCalendar() != null) {
            values.put("auto_sync_calendar", para.getCalendar());
        }
        if (para.getContact() != null) {
            values.put("auto_sync_contact", para.getContact());
        }
        if (para.getBookmark() != null) {
            values.put("auto_sync_bookmark", para.getBookmark());
        }
        if (para.getNote() != null) {
            values.put("auto_sync_note", para.getNote());
        }
        if (para.getGallery() != null) {
            values.put("auto_sync_gallery", para.getGallery());
        }
        if (para.getGalleryBackupFile() != null) {
            values.put("auto_sync_gallery_backup_file", para.getGalleryBackupFile());
        }
        if (para.getGallerySlimming() != null) {
            values.put("auto_sync_gallery_slimming", para.getGallerySlimming());
        }
        if (para.getGalleryGprs() != null) {
            values.put("auto_sync_gallery_gprs", para.getGalleryGprs());
        }
        if (para.getGalleryShareAtlas() != null) {
            values.put("auto_sync_gallery_share_album", para.getGalleryShareAtlas());
        }
        if (para.getWifi() != null) {
            values.put("auto_sync_wifi", para.getWifi());
        }
        if (para.getFindPhone() != null) {
            values.put("auto_sync_find_phone", para.getFindPhone());
        }
        return values;
    }

    /**
     * Each call adds a new row with a fresh _id, while queryState reads only one row.
     */
    public synchronized void insertState(SwitchStateParams para) {
        if (para == null) {
            return;
        }
        getDatabase();
        if (this.database == null) {
            return;
        }
        this.database.insert("switch_status", null, toContentValues(para));
    }

    /**
     * Updates the row whose _id equals id, changing only the columns that are set in para.
     * Example: a para with only dirty = 0 gives values {dirty=0}, and the row keeps its version
     * and switches. A null id or para does nothing.
     */
    public synchronized void updateState(Integer id, SwitchStateParams para) {
        if (id != null) {
            if (para != null) {
                getDatabase();
                ContentValues values = toContentValues(para);
                if (this.database == null) {
                    return;
                }
                String stringId = id.toString();
                String whereClause = "_id = ?";
                this.database.update("switch_status", values, whereClause, new String[]{stringId});
            }
        }
    }

    /**
     * Deletes every row; with AUTOINCREMENT, rows inserted afterwards get ids larger than any used
     * before, not reused ones.
     */
    public synchronized void clearStates() {
        getDatabase();
        if (this.database == null) {
            return;
        }
        this.database.delete("switch_status", null, null);
    }

    /**
     * Expects the cursor to be positioned on a row of switch_status; health and record stay null
     * because there are no such columns.
     */
    private SwitchStateParams readState(Cursor cr) {
        SwitchStateParams pr = new SwitchStateParams();
        pr.setId(Integer.valueOf(cr.getInt(cr.getColumnIndex("_id"))));
        pr.setVersion(Long.valueOf(cr.getLong(cr.getColumnIndex("version"))));
        pr.setDirty(Integer.valueOf(cr.getInt(cr.getColumnIndex("dirty"))));
        pr.setTimingBackup(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_timing_backup"))));
        pr.setCalendar(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_calendar"))));
        pr.setContact(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_contact"))));
        pr.setBookmark(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_bookmark"))));
        pr.setNote(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_note"))));
        pr.setGallery(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_gallery"))));
        pr.setGalleryBackupFile(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_gallery_backup_file"))));
        pr.setGallerySlimming(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_gallery_slimming"))));
        pr.setGalleryGprs(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_gallery_gprs"))));
        pr.setGalleryShareAtlas(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_gallery_share_album"))));
        pr.setWifi(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_wifi"))));
        pr.setFindPhone(Integer.valueOf(cr.getInt(cr.getColumnIndex("auto_sync_find_phone"))));
        return pr;
    }

    /**
     * Version 1 of switch_state.db; onCreate builds the table when the database file is first
     * created.
     */
    private static class SwitchStateDbHelper extends SQLiteOpenHelper {
        public SwitchStateDbHelper(Context context) {
            super(context, "switch_state.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE switch_status(_id INTEGER PRIMARY KEY AUTOINCREMENT, version LONG, dirty INTEGER, auto_sync_timing_backup INTEGER, auto_sync_contact INTEGER, auto_sync_calendar INTEGER, auto_sync_bookmark INTEGER, auto_sync_note INTEGER, auto_sync_gallery INTEGER, auto_sync_gallery_backup_file INTEGER, auto_sync_gallery_slimming INTEGER, auto_sync_gallery_gprs INTEGER, auto_sync_gallery_share_album INTEGER, auto_sync_wifi INTEGER, auto_sync_find_phone INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.execSQL("CREATE TABLE switch_status(_id INTEGER PRIMARY KEY AUTOINCREMENT, version LONG, dirty INTEGER, auto_sync_timing_backup INTEGER, auto_sync_contact INTEGER, auto_sync_calendar INTEGER, auto_sync_bookmark INTEGER, auto_sync_note INTEGER, auto_sync_gallery INTEGER, auto_sync_gallery_backup_file INTEGER, auto_sync_gallery_slimming INTEGER, auto_sync_gallery_gprs INTEGER, auto_sync_gallery_share_album INTEGER, auto_sync_wifi INTEGER, auto_sync_find_phone INTEGER);");
        }
    }
}
