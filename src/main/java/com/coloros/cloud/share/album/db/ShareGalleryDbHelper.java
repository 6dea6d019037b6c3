/*
 * Creates and versions the local shared-album SQLite file, with three tables: albums, their
 * images, and sync anchors per album and sync type. Any version change drops all three tables and
 * recreates them empty, so every local row is lost on upgrade, including rows still marked dirty.
 */
package com.coloros.cloud.share.album.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local shared-album database: albums (shared_album), their images (shared_image) and the
 * sync anchors per album and sync type (shared_anchor). Columns are the ones the db controls
 * read and write.
 */
class ShareGalleryDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "share_gallery.db";
    /**
     * Raising this runs onUpgrade on the next open, and that discards every table.
     */
    private static final int DB_VERSION = 1;

    ShareGalleryDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // client_group_id is UNIQUE here, so a second album row with the same client group id
        // conflicts. shared_image has no unique column, so it can hold repeated keys or share ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS shared_album (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " client_group_id TEXT UNIQUE, group_id INTEGER, group_name TEXT, owner_id TEXT, owner_name TEXT,"
                + " owner_avatar TEXT, cover_file_id TEXT, cover_user_id TEXT, cover_file_local_path TEXT,"
                + " cover_original_path TEXT, cover_image_data TEXT, create_time INTEGER, update_time INTEGER,"
                + " is_belong INTEGER DEFAULT 0)");
        // The deleted and dirty flags default to 0, so a row inserted without them counts as
        // neither deleted nor pending.
        db.execSQL("CREATE TABLE IF NOT EXISTS shared_image (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT, client_group_id TEXT, shared_id TEXT, group_id INTEGER, full_path TEXT,"
                + " share_user_id TEXT, md5 TEXT, size INTEGER, file_info TEXT, share_info TEXT,"
                + " media_type INTEGER, share_time INTEGER, share_index INTEGER, share_content TEXT,"
                + " create_time INTEGER, file_id TEXT, route_sn TEXT, is_belong INTEGER DEFAULT 0,"
                + " thumb_local_path TEXT, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0)");
        // group_id is stored as TEXT here, unlike the INTEGER group_id of the other two tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS shared_anchor (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " group_id TEXT, sync_type INTEGER, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drops succeed even when a table is missing; onCreate then rebuilds
        // all three tables from the same statements.
        db.execSQL("DROP TABLE IF EXISTS shared_album");
        db.execSQL("DROP TABLE IF EXISTS shared_image");
        db.execSQL("DROP TABLE IF EXISTS shared_anchor");
        onCreate(db);
    }
}
