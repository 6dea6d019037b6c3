/*
 * Describes one file in the sync queue: its module, sync type, local and real paths, size, server
 * file id and bucket, priority, state and optional media details. It converts to and from database
 * rows through fromCursor and the two ContentValues builders, and to and from Parcels through the
 * Parcel constructor and writeToParcel. The Parcel reader and writer must list fields in the same
 * order. Equality and hashing depend on filePath alone, so two params with the same path count as
 * one entry in sets and maps.
 */
package com.coloros.cloud.file;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.Objects;

public class SyncFilesParams implements Parcelable
{
    /**
     * Rebuilds instances from Parcels; it is assigned once in the static block.
     */
    public static final Creator<SyncFilesParams> CREATOR;
    private int itemId;
    /**
     * Defaults to 1 when the value is not read from a full cursor row.
     */
    private int mediaType;
    /**
     * Stored as an int: 1 marks the file as not to be uploaded, which is what isNotUpload tests.
     * setNotUpload writes only 0 or 1.
     */
    private int notUpload;
    private int orientation;
    /**
     * Kept in the file_priority column.
     */
    private int priority;
    /**
     * Kept in the file_state column.
     */
    private int syncResult;
    private int syncType;
    /**
     * Stored in the is_origin column, read back as true only for the value 1, and parcelled as a
     * single byte.
     */
    private boolean origin;
    private String fileBucket;
    private String fileId;
    private String filePath;
    private String fileMd5;
    private long fileSize;
    private String mimeType;
    private String module;
    /**
     * A second local path; deleteLocalFiles(true) deletes this file instead of filePath.
     */
    private String realFilePath;
    /** Server route of the uploaded file (from the upload answer); not parcelled or stored. */
    private String routeSn;
    /** The file id was copied from an uploaded file with the same md5: no upload is needed. */
    private boolean fileIdCopy;

    static {
        CREATOR = new SyncFilesParamsCreator();
    }

    /**
     * Same as the full constructor, with origin set to false.
     */
    public SyncFilesParams(final String module, final int synctype, final String filepath, final String realfilepath, final long size, final String fileId, final int itemId, final int priority, final int result, final String filebucket, final int notUpload, final int mediaType, final String fileMD5, final int orientation, final String mimeType) {
        this(module, synctype, filepath, realfilepath, size, fileId, itemId, priority, result, filebucket, notUpload, mediaType, fileMD5, orientation, mimeType, false);
    }

    /**
     * Stores every argument exactly as given, with no checks, so null paths, ids and modules are
     * accepted.
     */
    public SyncFilesParams(final String module, final int syncType, final String filePath, final String realFilePath, final long fileSize, final String fileId, final int itemId, final int priority, final int syncResult, final String fileBucket, final int notUpload, final int mediaType, final String fileMd5, final int orientation, final String mimeType, final boolean origin) {
        this.priority = -1;
        this.fileSize = 0L;
        this.syncResult = 0;
        this.notUpload = 0;
        this.mediaType = 1;
        this.module = module;
        this.syncType = syncType;
        this.filePath = filePath;
        this.realFilePath = realFilePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.itemId = itemId;
        this.priority = priority;
        this.syncResult = syncResult;
        this.fileBucket = fileBucket;
        this.notUpload = notUpload;
        this.mediaType = mediaType;
        this.fileMd5 = fileMd5;
        this.orientation = orientation;
        this.mimeType = mimeType;
        this.origin = origin;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change in order on either
     * side would shift every later value. routeSn and fileIdCopy keep their defaults.
     */
    public SyncFilesParams(final Parcel parcel) {
        this.priority = -1;
        this.fileSize = 0L;
        this.syncResult = 0;
        this.notUpload = 0;
        this.mediaType = 1;
        this.module = parcel.readString();
        this.syncType = parcel.readInt();
        this.filePath = parcel.readString();
        this.realFilePath = parcel.readString();
        this.fileSize = parcel.readLong();
        this.fileId = parcel.readString();
        this.itemId = parcel.readInt();
        this.priority = parcel.readInt();
        this.syncResult = parcel.readInt();
        this.fileBucket = parcel.readString();
        this.notUpload = parcel.readInt();
        this.mediaType = parcel.readInt();
        this.fileMd5 = parcel.readString();
        this.orientation = parcel.readInt();
        this.mimeType = parcel.readString();
        boolean origin = true;
        // Any non-zero byte reads as true.
        if (parcel.readByte() == 0) {
            origin = false;
        }
        this.origin = origin;
    }

    // The extended columns are only read when full is set; otherwise defaults are used.
    public static SyncFilesParams fromCursor(final boolean full, final Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter, but every
        // named column must be present in the cursor.
        final String module = cursor.getString(cursor.getColumnIndex("module"));
        final int syncType = cursor.getInt(cursor.getColumnIndex("sync_type"));
        final String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        final String realFilePath = cursor.getString(cursor.getColumnIndex("real_file_path"));
        final long fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
        final String fileId = cursor.getString(cursor.getColumnIndex("file_id"));
        final int itemId = cursor.getInt(cursor.getColumnIndex("item_id"));
        final int priority = cursor.getInt(cursor.getColumnIndex("file_priority"));
        final int syncResult = cursor.getInt(cursor.getColumnIndex("file_state"));
        final String fileBucket = cursor.getString(cursor.getColumnIndex("file_bucket"));
        // Without full, the defaults are notUpload 0, mediaType 1, null md5, orientation 0 and
        // null mime type, matching SyncFilesHolder.fromCursor.
        final int notUpload = full ? cursor.getInt(cursor.getColumnIndex("not_upload")) : 0;
        final int mediaType = full ? cursor.getInt(cursor.getColumnIndex("media_type")) : 1;
        String fileMd5;
        if (full) {
            fileMd5 = cursor.getString(cursor.getColumnIndex("file_md5"));
        }
        else {
            fileMd5 = null;
        }
        int orientation;
        if (full) {
            orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
        }
        else {
            orientation = 0;
        }
        String mimeType = null;
        if (full) {
            mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        }
        boolean origin = false;
        if (full) {
            // Only the value 1 counts as origin; both 0 and 2 give false.
            origin = cursor.getInt(cursor.getColumnIndex("is_origin")) == 1;
        }
        return new SyncFilesParams(module, syncType, filePath, realFilePath, fileSize, fileId, itemId, priority, syncResult, fileBucket, notUpload, mediaType, fileMd5, orientation, mimeType, origin);
    }

    /**
     * Writes the ten base columns shared by both ContentValues builders, using the same column
     * names that fromCursor reads.
     */
    private ContentValues buildBaseValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("module", this.module);
        contentValues.put("sync_type", Integer.valueOf(this.syncType));
        contentValues.put("file_path", this.filePath);
        contentValues.put("real_file_path", this.realFilePath);
        contentValues.put("file_size", Long.valueOf(this.fileSize));
        contentValues.put("file_id", this.fileId);
        contentValues.put("item_id", Integer.valueOf(this.itemId));
        contentValues.put("file_priority", Integer.valueOf(this.priority));
        contentValues.put("file_state", Integer.valueOf(this.syncResult));
        contentValues.put("file_bucket", this.fileBucket);
        return contentValues;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Deletes filePath, or realFilePath when realPath is true, and returns false only when that
     * file exists and cannot be deleted. An empty or null path and a missing file both count as
     * success. For example, realPath true with a null realFilePath returns true and leaves
     * filePath untouched.
     */
    public boolean deleteLocalFiles(final boolean realPath) {
        if (!realPath) {
            if (!TextUtils.isEmpty(this.filePath)) {
                final File file = new File(this.filePath);
                if (file.exists() && !file.delete()) {
                    return false;
                }
            }
        }
        else if (!TextUtils.isEmpty(this.realFilePath)) {
            final File realFile = new File(this.realFilePath);
            if (realFile.exists() && !realFile.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares local paths only, so params that differ in module, type or state are still equal
     * when filePath matches. hashCode agrees because it hashes the same field.
     */
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyncFilesParams)) {
            return false;
        }
        return this.filePath.equals(((SyncFilesParams)obj).filePath);
    }

    public String getFileBucket() {
        return this.fileBucket;
    }

    public String getFileId() {
        return this.fileId;
    }

    public String getFileMd5() {
        return this.fileMd5;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    int getNotUpload() {
        return this.notUpload;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getModule() {
        return this.module;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getRealFilePath() {
        return this.realFilePath;
    }

    public int getSyncResult() {
        return this.syncResult;
    }

    public int getSyncType() {
        return this.syncType;
    }

    /**
     * A null filePath hashes to 0.
     */
    public int hashCode() {
        return Objects.hashCode(this.filePath);
    }

    /**
     * Any value other than 1, such as 0 or 2, reads as false.
     */
    public boolean isNotUpload() {
        return this.notUpload == 1;
    }

    public boolean isOrigin() {
        return this.origin;
    }

    public void setFileId(final String fileId) {
        this.fileId = fileId;
    }

    public void setNotUpload(final boolean notUpload) {
        int value;
        if (notUpload) {
            value = 1;
        }
        else {
            value = 0;
        }
        this.notUpload = value;
    }

    public void setRealFilePath(String realFilePath) {
        this.realFilePath = realFilePath;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public String getRouteSn() {
        return routeSn;
    }

    public void setRouteSn(String routeSn) {
        this.routeSn = routeSn;
    }

    public boolean isFileIdCopy() {
        return fileIdCopy;
    }

    public void setFileIdCopy(boolean fileIdCopy) {
        this.fileIdCopy = fileIdCopy;
    }

    public void setSyncResult(final int syncResult) {
        this.syncResult = syncResult;
    }

    public void setSyncType(final int syncType) {
        this.syncType = syncType;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    /**
     * Base columns only; md5, orientation, mime type and origin are left out.
     */
    public ContentValues toContentValues() {
        return this.buildBaseValues();
    }

    /**
     * Writes the base columns plus md5, orientation, mime type and origin. Neither builder writes
     * notUpload or mediaType, although a full fromCursor reads both.
     */
    public ContentValues toExtendedContentValues() {
        final ContentValues buildBaseValues = this.buildBaseValues();
        buildBaseValues.put("file_md5", this.fileMd5);
        buildBaseValues.put("orientation", Integer.valueOf(this.orientation));
        buildBaseValues.put("mime_type", this.mimeType);
        buildBaseValues.put("is_origin", Boolean.valueOf(this.origin));
        return buildBaseValues;
    }

    /**
     * Debug text for most fields; mediaType, routeSn and fileIdCopy are not included.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SyncFliesParams { mModule=");
        sb.append(this.module);
        sb.append(", mSynctype=");
        sb.append(this.syncType);
        sb.append(", mFilepath=");
        sb.append(this.filePath);
        sb.append(", mRealfilepath=");
        sb.append(this.realFilePath);
        sb.append(", mSize=");
        sb.append(this.fileSize);
        sb.append(", mFileId=");
        sb.append(this.fileId);
        sb.append(", mItemId=");
        sb.append(this.itemId);
        sb.append(", mPriority=");
        sb.append(this.priority);
        sb.append(", mResult=");
        sb.append(this.syncResult);
        sb.append(", mFilebucket=");
        sb.append(this.fileBucket);
        sb.append(", mNotUpload=");
        sb.append(this.notUpload);
        sb.append(", mFileMD5=");
        sb.append(this.fileMd5);
        sb.append(", mOrientation=");
        sb.append(this.orientation);
        sb.append(", mMimeType=");
        sb.append(this.mimeType);
        sb.append(", mIsDownloadOriFile=");
        sb.append(this.origin);
        sb.append(" }");
        return sb.toString();
    }

    /**
     * This write order is what the Parcel constructor reads back. origin goes last as one byte, 1
     * or 0, and flags has no effect here.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.module);
        parcel.writeInt(this.syncType);
        parcel.writeString(this.filePath);
        parcel.writeString(this.realFilePath);
        parcel.writeLong(this.fileSize);
        parcel.writeString(this.fileId);
        parcel.writeInt(this.itemId);
        parcel.writeInt(this.priority);
        parcel.writeInt(this.syncResult);
        parcel.writeString(this.fileBucket);
        parcel.writeInt(this.notUpload);
        parcel.writeInt(this.mediaType);
        parcel.writeString(this.fileMd5);
        parcel.writeInt(this.orientation);
        parcel.writeString(this.mimeType);
        parcel.writeByte((byte)(this.origin ? 1 : 0));
    }
}
