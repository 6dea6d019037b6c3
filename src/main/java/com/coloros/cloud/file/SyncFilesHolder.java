/*
 * A mutable holder that pairs one SyncFilesParams with an item index, -1 until set, and a tag,
 * empty until set. It also has a static reader that builds basic params from a cursor row.
 */
package com.coloros.cloud.file;

import android.database.Cursor;

public class SyncFilesHolder {
    private int itemIndex = -1;
    private String tag = "";
    private SyncFilesParams syncParams = null;

    /**
     * Reads only the ten base columns and fills the rest with notUpload 0, mediaType 1, no md5,
     * orientation 0, no mime type and origin false. This gives the same result as
     * SyncFilesParams.fromCursor(false, cursor). The cursor must already be positioned on a row.
     */
    public static SyncFilesParams fromCursor(Cursor cursor) {
        return new SyncFilesParams(cursor.getString(cursor.getColumnIndex("module")), cursor.getInt(cursor.getColumnIndex("sync_type")), cursor.getString(cursor.getColumnIndex("file_path")), cursor.getString(cursor.getColumnIndex("real_file_path")), cursor.getLong(cursor.getColumnIndex("file_size")), cursor.getString(cursor.getColumnIndex("file_id")), cursor.getInt(cursor.getColumnIndex("item_id")), cursor.getInt(cursor.getColumnIndex("file_priority")), cursor.getInt(cursor.getColumnIndex("file_state")), cursor.getString(cursor.getColumnIndex("file_bucket")), 0, 1, null, 0, null, false);
    }

    String getTag() {
        return this.tag;
    }

    SyncFilesParams getSyncParams() {
        return this.syncParams;
    }

    void setSyncParams(SyncFilesParams params) {
        this.syncParams = params;
    }

    int getItemIndex() {
        return this.itemIndex;
    }

    void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    void setTag(String tag) {
        this.tag = tag;
    }
}
