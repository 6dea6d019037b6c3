/*
 * Puts the sync table's content provider behind a singleton. insert adds rows built by
 * SyncInfoValues, and pause, resume, cancel and updateWhere write the control column. clearAll
 * empties both sync URIs, and query returns rows through SyncCursor. SyncCursor rewrites the raw
 * status into a small state code and derives the reason and local_uri values, which the base
 * projection fills only with placeholder literals. setContext must run before the first
 * getInstance, because the resolver is taken from the static context when the instance is built.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import text.LogHelper;

import java.io.File;

public class SyncProviderManager {
    /**
     * Columns are renamed with AS to the names readers expect; the two 'placeholder' literals only
     * reserve the local_uri and reason columns so SyncCursor can supply their values.
     */
    private static final String[] BASE_PROJECTION = {"_id", "_data AS local_filename", "mediaprovider_uri", "destination", "title", "description", "uri", "status", "hint", "mimetype AS media_type", "total_bytes AS total_size", "lastmod AS last_modified_timestamp", "current_bytes AS bytes_so_far", "allow_write", "lastmod", "'placeholder' AS local_uri", "'placeholder' AS reason"};
    private static volatile SyncProviderManager instance;
    private static Context mContext;
    /**
     * Runs during construction, so a null mContext makes getInstance throw NullPointerException.
     */
    private ContentResolver contentResolver = mContext.getContentResolver();
    private Uri mUri;

    private SyncProviderManager() {
        this.mUri = SyncContract.ALL_SYNCS_URI;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static SyncProviderManager getInstance() {
        if (instance == null) {
            synchronized (SyncProviderManager.class) {
                if (instance == null) {
                    instance = new SyncProviderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Control 1 pauses a row, and SyncInfo.submit refuses any row with that value; each control
     * change here also resets the retry counter to 0.
     */
    public void pause(long... ids) {
        if (this.contentResolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 1);
        values.put("retried", 0);
        this.contentResolver.update(this.mUri, values, buildIdSelection(ids), buildIdArgs(ids));
    }

    /**
     * Builds one placeholder per id joined by OR, paired with buildIdArgs: ids {5, 7} give "(_id =
     * ? OR _id = ? )" with args {"5", "7"}. An empty array gives "()".
     */
    static String buildIdSelection(long[] ids) {
        StringBuilder selection = LogHelper.newBuilder("(");
        for (int index = 0; index < ids.length; index++) {
            if (index > 0) {
                selection.append("OR ");
            }
            selection.append("_id");
            selection.append(" = ? ");
        }
        selection.append(")");
        return selection.toString();
    }

    /**
     * Control 0 lifts a pause, so submit again judges the row by its status alone.
     */
    public void resume(long... ids) {
        if (this.contentResolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 0);
        values.put("retried", 0);
        this.contentResolver.update(this.mUri, values, buildIdSelection(ids), buildIdArgs(ids));
    }

    /**
     * Returns the new row id parsed from the last segment of the returned URI, or 0 when the
     * insert yields no URI; a non-numeric segment throws NumberFormatException.
     */
    public long insert(SyncInfoValues values) {
        ContentValues contentValues = values.toValues();
        Uri ret = this.contentResolver.insert(SyncContract.ALL_SYNCS_URI, contentValues);
        if (ret == null || ret.getLastPathSegment() == null) {
            return 0;
        }
        long rowId = Long.parseLong(ret.getLastPathSegment());
        return rowId;
    }

    /**
     * Returns null when the query failed or the provider gave no cursor; otherwise the caller owns
     * the wrapped cursor and must close it.
     */
    public Cursor query(SyncQueryBuilder builder) {
        Cursor underlyingCursor = builder.run(this.contentResolver, BASE_PROJECTION, this.mUri);
        if (underlyingCursor == null) {
            return null;
        }
        return new SyncCursor(underlyingCursor, this.mUri);
    }

    static String[] buildIdArgs(long[] ids) {
        String[] args = new String[ids.length];
        int index = 0;
        while (index < ids.length) {
            args[index] = Long.toString(ids[index]);
            index++;
        }
        return args;
    }

    /**
     * Pauses every row matching an arbitrary where clause, with the same values pause writes;
     * unlike the other writers, this method is synchronized on the manager.
     */
    public synchronized void updateWhere(String where, String[] whereArgs) {
        if (this.contentResolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 1);
        values.put("retried", 0);
        this.contentResolver.update(this.mUri, values, where, whereArgs);
    }

    /**
     * Control 2 marks the rows canceled; no row is deleted here.
     */
    public void cancel(long... ids) {
        if (this.contentResolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("control", 2);
        values.put("retried", 0);
        this.contentResolver.update(this.mUri, values, buildIdSelection(ids), buildIdArgs(ids));
    }

    /**
     * A null selection matches every row, so both the main and the upload sync URIs are emptied.
     */
    public void clearAll() {
        if (this.contentResolver == null) {
            return;
        }
        this.contentResolver.delete(this.mUri, null, null);
        this.contentResolver.delete(SyncContract.UPLOAD_SYNCS_URI, null, null);
    }

    public static class SyncQueryBuilder {
        private String selection;
        private String[] selectionArgs;

        public SyncQueryBuilder where(String where) {
            this.selection = where;
            return this;
        }

        public SyncQueryBuilder whereArgs(String[] whereArgs) {
            this.selectionArgs = whereArgs;
            return this;
        }

        /**
         * Provider exceptions are logged and turned into a null result rather than rethrown.
         */
        Cursor run(ContentResolver contentResolver, String[] projectionIn, Uri mUri) {
            try {
                return contentResolver.query(mUri, projectionIn, this.selection, this.selectionArgs, null);
            } catch (Exception ex) {
                LogHelper.logException(ex, LogHelper.newBuilder("runQuery fail:"), "SyncProviderManager");
                return null;
            }
        }
    }

    public static class SyncInfoValues {
        private String filePath;
        private String fileId;
        private String imageDirection;
        private String imageMimeType;
        private String md5;
        private String mimeType = "";
        private int priority;
        private String ssid;
        private String token;
        private int type;

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        /**
         * Every new row starts with control 0, status 190 and current_bytes 0, and record holds
         * the four-letter string "null", not an SQL null. The type decides the rest: type 1 takes
         * its size from the file on disk, while types 2 to 6 store -1 as an unknown size.
         */
        ContentValues toValues() {
            ContentValues values = new ContentValues();
            values.put("sync_type", Integer.valueOf(this.type));
            values.put("sync_token", this.token);
            values.put("sync_priority", Integer.valueOf(this.priority));
            values.put("sync_file_path", this.filePath);
            values.put("control", 0);
            values.put("status", 190);
            values.put("current_bytes", 0);
            values.put("record", "null");
            if (this.type == 1) {
                values.put("sync_file_md5", this.md5);
                values.put("sync_image_mime", this.imageMimeType);
                values.put("sync_image_direction", this.imageDirection);
                // File.length returns 0 for a missing file, so a bad path yields a zero-size row
                // rather than an exception.
                values.put("total_bytes", Long.valueOf(new File(this.filePath).length()));
            } else if (this.type == 2 || this.type == 3) {
                values.put("sync_file_id", this.fileId);
                values.put("total_bytes", -1);
            } else if (this.type == 4 || this.type == 5 || this.type == 6) {
                values.put("sync_file_id", this.fileId);
                values.put("total_bytes", -1);
                values.put("ssid", this.ssid);
                // groupId stays 0 when setGroupId was never called.
                values.put("group_id", Long.valueOf(this.groupId));
            }
            values.put("mimetype", this.mimeType);
            return values;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }

        private long groupId;
    }

    private static class SyncCursor extends CursorWrapper {
        private Uri uri;

        public SyncCursor(Cursor cursor, Uri uri) {
            super(cursor);
            this.uri = uri;
        }

        private String getLocalUri() {
            long destination = getLong(getColumnIndex("destination"));
            // Destinations 0, 4 and 6 yield a file URI built from the local_filename path; any
            // other destination yields the row's content URI, the table URI with its _id appended.
            if (destination == 4 || destination == 0 || destination == 6) {
                int filenameIndex = getColumnIndex("local_filename");
                if (getColumnName(filenameIndex).equals("local_uri")) {
                    return getLocalUri();
                }
                String path = super.getString(filenameIndex);
                if (path == null) {
                    return null;
                }
                return Uri.fromFile(new File(path)).toString();
            }
            return ContentUris.withAppendedId(this.uri, getLong(getColumnIndex("_id"))).toString();
        }

        /**
         * Goes through getLong, so status and reason are remapped for int reads too.
         */
        @Override
        public int getInt(int columnIndex) {
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (getColumnName(columnIndex).equals("reason")) {
                // Derives the reason code from the raw status column.
                int status = super.getInt(getColumnIndex("status"));
                // Worked cases: raw 195 gives state 4 and reason 2; raw 404 gives state 16 and
                // reason 404, since 400 to 487 and 500 to 599 pass through unchanged; raw 492
                // gives state 16 and reason 1001; states 1, 2 and 8 give reason 0. The raw value
                // is read through super.getInt, which skips this class's remapping of status.
                int errorCode = toErrorCode(status);
                long j;
                if (errorCode == 4) {
                    switch (status) {
                        case 194:
                            j = 1;
                            break;
                        case 195:
                            j = 2;
                            break;
                        case 196:
                            j = 3;
                            break;
                        default:
                            j = 4;
                            break;
                    }
                } else if (errorCode != 16) {
                    j = 0;
                } else if ((400 <= status && status < 488) || (500 <= status && status < 600)) {
                    j = (long) status;
                } else {
                    switch (status) {
                        case 198:
                            j = 1006;
                            break;
                        case 199:
                            j = 1007;
                            break;
                        case 488:
                            j = 1009;
                            break;
                        case 489:
                            j = 1008;
                            break;
                        case 492:
                            j = 1001;
                            break;
                        case 493:
                        case 494:
                            j = 1002;
                            break;
                        case 495:
                            j = 1004;
                            break;
                        case 497:
                            j = 1005;
                            break;
                        default:
                            j = 1000;
                            break;
                    }
                }
                return j;
            } else if (getColumnName(columnIndex).equals("status")) {
                // Callers reading status receive the state code from toErrorCode, never the raw
                // provider value.
                return (long) toErrorCode(super.getInt(getColumnIndex("status")));
            } else {
                return super.getLong(columnIndex);
            }
        }

        @Override
        public String getString(int columnIndex) {
            if (getColumnName(columnIndex).equals("local_uri")) {
                return getLocalUri();
            }
            return super.getString(columnIndex);
        }

        /**
         * Maps a raw status to one of five codes: 190 to 1, 192 to 2, 193 to 196 to 4, 200 to 8,
         * and any other value, including 0, 198 and 199, to 16.
         */
        private int toErrorCode(int status) {
            switch (status) {
                case 190:
                    return 1;
                case 193:
                case 194:
                case 195:
                case 196:
                    return 4;
                case 192:
                    return 2;
                case 200:
                    return 8;
                default:
                    return 16;
            }
        }
    }
}
