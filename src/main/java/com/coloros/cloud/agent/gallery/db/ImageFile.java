/*
 * Models one gallery photo or video record as it moves between the system media store, a recycle
 * table and the app's own sync table, and converts it to and from each of their row formats. The
 * Cursor constructor picks a column layout by source, while makeValues, makeDownloadInsertValues,
 * makeMediaDBValues and makeGalleryRecycleValues build ContentValues for the way back. Metadata
 * that the sync table keeps only as JSON travels through makeUploadData and parseUploadData, which
 * also carry the Parcelable form. Cached state, chiefly mMd5, mThumbMd5, mKey and mThumbGid, is
 * filled from files on disk on first use, so many comparisons and getters read or hash files.
 * mRecycle decides whether mData or mOriginalData is treated as the primary local path.
 */
package com.coloros.cloud.agent.gallery.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import text.LogHelper;
import app.relight.RelightJpegDecoder;
import com.android.ex.chips.util.CloudUtils;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.agent.gallery.GallerySlimLimitHelper;
import com.coloros.cloud.agent.gallery.RecycleDirManager;
import com.coloros.cloud.agent.gallery.exif.ExifUtils;
import com.coloros.cloud.util.AppConfig;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.PrefUtils;
import com.coloros.encryption.EncyptionInterface;
import com.coloros.encryption.ImageInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Fields are public and mutable, and several methods rewrite them as a side effect (mDateModify,
 * mSize, mMd5, mKey, mWidth and mHeight), so building values or comparing records can change this
 * object itself.
 */
public class ImageFile implements Serializable, Parcelable {
    private static final String TAG = "ImageFile";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String THUMB_EXTENSION = ".jpg";
    /**
     * Same values as the media store's media_type column for images and videos; isImage and
     * isVideo compare against them, and any other value counts as neither.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 3;
    /**
     * Column names shared by the media-store cursor read and by the values makeMediaDBValues
     * writes back.
     */
    public static final String _ID = "_id";
    public static final String CSHOT_ID = "cshot_id";
    public static final String TAG_FLAGS = "tagflags";
    /** 从媒体库生成的 非截屏和小窗图片 相当于同步源 **/
    public static final int TYPE_FROM_MEDIA = 1;
    /** 同步的数据放在自己的数据库 只补不删 对应的是 同步添加 **/
    public static final int TYPE_FROM_GALLERY = 2;
    /** 从媒体库生成的 回收站数据 相当于同步源 **/
    public static final int TYPE_FROM_RECYCLE = 3;

    public static final int THUMB_ESTIMATED_SIZE_THRESHOLD = 150 * 1024; // 定义小于150K的缩略图为真正缩略图 防止重复下载
    public static final int PAGE_SIZE = 5000;

    @Expose(serialize = false)
    public int mOperation;

    @SerializedName("cshot_id")
    public long mCshotId;

    @SerializedName("tagflags")
    public int mTagFlags;

    @Expose(serialize = false)
    public double mSyncPercent;

    /**
     * makeDownloadUpdateValues writes this and mFileUploadStatus only when non-zero, so 0 there
     * means keep the stored status.
     */
    @Expose(serialize = false)
    public int mFileDownloadStatus;

    @Expose(serialize = false)
    public int mFileUploadStatus;

    /**
     * 文件同步失败次数
     **/
    @Expose(serialize = false)
    public int mFileFailedCount;

    /**
     * 文件最后一次同步失败的时间
     **/
    @Expose(serialize = false)
    public long mFileFailedTime;

    /**
     * 缩略图md5
     **/
    @Expose(serialize = false)
    public String mThumbMd5;
    @Expose(serialize = false)
    public long mThumbDateModified;

    /**
     * Millisecond time compared with currentTimeMillis in isInSlimmingTime; makeValues seeds it
     * with mDateTaken on insert while it is still 0.
     */
    @Expose(serialize = false)
    public long mLatestFileUsageTime;

    /**
     * isExifThumb reads only 1 as true; setIsExifThumb(false) stores -1, so the default 0 and -1
     * both read false but stay different in storage.
     */
    @Expose(serialize = false)
    public int mIsExifThumb;

    /**
     * 是否为原始文件
     **/
    @Expose(serialize = false)
    public int mIsOriginalFile = 1;

    /**
     * FILE_MD5是否发生变化
     **/
    @SerializedName("is_filemd5_changed")
    public int mIsFileMd5Changed = 0;

    /**
     * 是否为原图模式
     **/
    @SerializedName("only_origin")
    public int mIsOnlyOriginal = 0;

    ///////////媒体库里面的图片的数据///////////
    @SerializedName("_id")
    public int mId;

    /**
     * Primary local path unless isRecycle(); it is also the first half of mKey, so changing it, as
     * rename does, changes the key and the thumbnail file name.
     */
    @SerializedName("original_data")
    public String mOriginalData; // media 库中的是 原图地址

    @SerializedName("media_type")
    public int mMediaType;

    @SerializedName("bucket_id")
    public long mBucketId;

    @SerializedName("date_taken")
    public long mDateTaken;

    @SerializedName("date_modify")
    public long mDateModify;

    @SerializedName("size")
    public long mSize;

    @SerializedName("display_name")
    public String mDisplayName;

    @SerializedName("mime_type")
    public String mMimeType;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("data_added")
    public long mDateAdded;

    @SerializedName("latitude")
    public double mLatitude;

    @SerializedName("longitude")
    public double mLongitude;

    @SerializedName("duration")
    public int mDuration;

    @SerializedName("orientation")
    public int mOrientation;

    /**
     * -1 means the video rotation has not been read yet; adjustVideoOrientation calls
     * getFileWidthHeight only while it is negative, and 90 or 270 make width and height swap.
     */
    @SerializedName("oppo_ori")
    public int mOppoOrientation = -1;

    @SerializedName("bucket_display_name")
    public String mBucketDisplayName;

    @SerializedName("width")
    public int mWidth;

    @SerializedName("height")
    public int mHeight;


    /////////////// 从云服务器下载的 ///////////////
    @SerializedName("fileid")
    public String mFileid;

    @SerializedName("global_id")
    public String mGlobalId;

    @SerializedName("md5")
    public String mMd5;

    /**
     * Primary path when isRecycle(), otherwise the fallback in findLocalFile, needDownload and
     * checkMd5.
     */
    @SerializedName("data")
    public String mData; // recycle 或者 gallery_recycle 中是 回收站的地址


    ////////////////从服务器下载时解析出来的 uploadData 信息 ///////////////
    @SerializedName("routeSN")
    public String mRouteSn;

    /**
     * Rebuilt by makeKey each time values are made, so it follows the current path and md5; a null
     * part is joined in as the text "null".
     */
    @Expose(serialize = false)
    public String mKey; // 原图绝对路径 和 md5 组成的 key

    /////////////// 从 云服务器下载的 /////////////////
    @SerializedName("recycle")
    public int mRecycle;

    //////////////接口信息///////////////////
    @SerializedName("date_recycled")
    public long mDateRecycled;

    @Expose(serialize = false)
    public int mFileidCopy;

    /**
     * Cache shared by getThumbGid, which fills it from the thumbnail file's EXIF, and
     * sameAsThumbGid, which fills it from mOriginalData's EXIF; whichever runs first on this
     * object decides the cached value.
     */
    @Expose(serialize = false)
    public String mThumbGid;

    /**
     * Set by the sync-table constructor when the _upload_data column was empty;
     * needUpdateBetweenMedia then reports an update so the JSON gets written.
     */
    @Expose(serialize = false)
    public boolean mUploadDataNull = false;

    /**
     * Recomputed by canUpload at the end of the Cursor constructor and written to _can_upload by
     * makeValues.
     */
    @Expose(serialize = false)
    public int mCanUpload = 1 ;

    /**
     * JSON text of this object: the sync-table constructor clears it after parsing, while
     * makeValues, makeDownloadUpdateValues and the Parcel constructor leave it set.
     */
    @Expose(serialize = false)
    public String mUploadData;

    /**
     * 构造函数
     **/
    public ImageFile() {

    }

    /**
     * Reads one row in the column layout named by from; a value other than the three TYPE_FROM
     * constants assigns no columns, and every path ends with canUpload and checkDisplayName, so
     * mCanUpload and mDisplayName derive from whatever was read.
     */
    public ImageFile(Cursor c, int from) {
        if (from == TYPE_FROM_MEDIA) {
            mId = CloudUtils.getIntColumn(c, _ID);
            mOriginalData = CloudUtils.getStringColumn(c, "_data");
            mMediaType = CloudUtils.getIntColumn(c, "media_type");
            mBucketId = CloudUtils.getLongColumn(c, "bucket_id");
            mDateTaken = CloudUtils.getLongColumn(c, "datetaken");
            mDateModify = CloudUtils.getLongColumn(c, "date_modified");
            // Runs after datetaken and date_modified are read because checkModify falls back on
            // both; here the media path is checked, while the recycle branch checks mData.
            checkModify(mOriginalData);
            mSize = CloudUtils.getLongColumn(c, "_size");
            mDisplayName = CloudUtils.getStringColumn(c,
                    "_display_name");
            mMimeType = CloudUtils.getStringColumn(c,
                    "mime_type");
            mTitle = CloudUtils.getStringColumn(c, "title");
            mDateAdded = CloudUtils.getLongColumn(c, "date_added");
            // Latitude and longitude are looked up by index so a cursor without those columns
            // yields 0 instead of reading index -1.
            int latIndex = c.getColumnIndex("latitude");
            mLatitude = (latIndex < 0 ? 0 : c.getDouble(latIndex));
            int longIndex = c.getColumnIndex("longitude");
            mLongitude = (longIndex < 0 ? 0 : c.getDouble(longIndex));
            mDuration = CloudUtils.getIntColumn(c, "duration");
            mOrientation = CloudUtils.getIntColumn(c, "orientation");
            mBucketDisplayName = CloudUtils.getStringColumn(c, "bucket_display_name");
            mWidth = CloudUtils.getIntColumn(c, "width");
            mHeight = CloudUtils.getIntColumn(c, "height");
            mCshotId = CloudUtils.getLongColumn(c, CSHOT_ID);
            mTagFlags = CloudUtils.getIntColumn(c, TAG_FLAGS);
        } else if (from == TYPE_FROM_GALLERY) {
            // Sync-table columns carry a leading underscore and spell the capture time
            // _data_taken, matching the keys makeValues writes.
            mOriginalData = c.getString(c.getColumnIndex("_original_data"));
            mMediaType = c.getInt(c.getColumnIndex("_media_type"));
            mBucketId = c.getLong(c.getColumnIndex("_bucket_id"));
            mDateTaken = c.getLong(c.getColumnIndex("_data_taken"));
            mDateModify = c.getLong(c.getColumnIndex("_date_modified"));
            mSize = c.getLong(c.getColumnIndex("_size"));
            mCshotId = c.getLong(c.getColumnIndex("_cshot_id"));
            mRecycle = c.getInt(c.getColumnIndex("_recycle_status"));
            mFileid = c.getString(c.getColumnIndex("_file_id"));
            mGlobalId = c.getString(c.getColumnIndex("_global_id"));
            mMd5 = c.getString(c.getColumnIndex("_md5"));
            mData = c.getString(c.getColumnIndex("_data"));
            mOperation = c.getInt(c.getColumnIndex("_operation"));
            mUploadData = c.getString(c.getColumnIndex("_upload_data"));
            mThumbMd5 = c.getString(c.getColumnIndex("_thumb_md5"));
            mThumbDateModified = c.getLong(c.getColumnIndex("_thumb_date_modified"));
            mFileDownloadStatus = c.getInt(c.getColumnIndex("_file_download_status"));
            mFileUploadStatus = c.getInt(c.getColumnIndex("_file_upload_status"));
            mFileFailedCount = c.getInt(c.getColumnIndex("_file_failed_count"));
            mFileFailedTime = c.getLong(c.getColumnIndex("_file_failed_time"));
            mSyncPercent = c.getDouble(c.getColumnIndex("_sync_percent"));
            mRouteSn = c.getString(c.getColumnIndex("_route_sn"));
            mKey = c.getString(c.getColumnIndex("_key"));
            mLatestFileUsageTime = c.getLong(c.getColumnIndex("_latest_file_usage_time"));
            mIsExifThumb = c.getInt(c.getColumnIndex("_is_exif_thumb"));
            mIsOriginalFile = c.getInt(c.getColumnIndex("_is_original_file"));
            mIsFileMd5Changed = c.getInt(c.getColumnIndex("_file_md5_changed"));
            mIsOnlyOriginal = c.getInt(c.getColumnIndex("_only_original"));
            // Must run before mUploadData is cleared: it fills display name, mime type, location,
            // dimensions and more from the JSON, and its mData value replaces the _data column
            // read above.
            parseUploadData();
            // Only emptiness survives, in mUploadDataNull, because the text itself is dropped
            // next.
            if (TextUtils.isEmpty(mUploadData)) {
                mUploadDataNull = true;
            }
            mUploadData = null; // 解析完成后置空
        } else if (from == TYPE_FROM_RECYCLE) {
            mOriginalData = c.getString(c.getColumnIndex("original_data"));
            mData = c.getString(c.getColumnIndex("_data"));
            mSize = c.getLong(c.getColumnIndex("_size"));
            mDateTaken = c.getLong(c.getColumnIndex("datetaken"));
            mDateModify = c.getLong(c.getColumnIndex("date_modified"));
            // For recycled rows the fallback mtime comes from the file at mData, not from
            // mOriginalData.
            checkModify(mData);
            mDateAdded = c.getLong(c.getColumnIndex("date_added"));
            mLatitude = c.getDouble(c.getColumnIndex("latitude"));
            mLongitude = c.getDouble(c.getColumnIndex("longitude"));
            mOrientation = c.getInt(c.getColumnIndex("orientation"));
            mBucketId = c.getLong(c.getColumnIndex("bucket_id"));
            mDuration = c.getInt(c.getColumnIndex("duration"));
            mMediaType = c.getInt(c.getColumnIndex("media_type"));
            mMimeType = c.getString(c.getColumnIndex("mime_type"));
            mWidth = c.getInt(c.getColumnIndex("width"));
            mHeight = c.getInt(c.getColumnIndex("height"));
            mCshotId = c.getLong(c.getColumnIndex("cshot_id"));
            mTagFlags = c.getInt(c.getColumnIndex("tagflags"));
            mDateRecycled = c.getLong(c.getColumnIndex("date_recycled"));
            // Every row from this source is marked recycled regardless of its columns, so
            // isRecycle() is true and mData becomes the primary path.
            mRecycle = 1;
        }
        // canUpload depends on mSize, which each branch has set by now; checkDisplayName then
        // fills mDisplayName from mOriginalData when the row lacked a usable name.
        mCanUpload = canUpload();
        checkDisplayName();
    }

    /**
     * Fills mDateModify in seconds only when the row gave no positive value, first from the file's
     * lastModified and then from mDateTaken. Example: mDateModify 0, file missing, mDateTaken
     * 1234567000 gives 1234567. A positive value from the cursor is never replaced.
     */
    private void checkModify(final String filePath) {
        if (mDateModify > 0) {
            return;
        }
        if (!TextUtils.isEmpty(filePath)) {
            File backupFile = new File(filePath);
            if (backupFile.exists()) {
                mDateModify = backupFile.lastModified() / 1000;
            }
        }
        if (mDateModify <= 0) {
            mDateModify = mDateTaken / 1000;
        }
    }

    /**
     * Builds a sync-table row; insert adds the initial statuses, usage time and a disk-checked
     * size, which updates leave untouched. Order matters: checkMd5 runs before _md5,
     * makeUploadData and makeKey, so all three see the computed md5 and only_origin flag.
     */
    public ContentValues makeValues(boolean insert) {
        ContentValues values = new ContentValues();
        values.put("_original_data", mOriginalData);
        values.put("_data", mData);
        values.put("_operation", mOperation);

        values.put("_bucket_id", mBucketId);
        values.put("_date_modified", mDateModify);
        values.put("_data_taken", mDateTaken);
        if (insert) {
            values.put("_file_download_status", mFileDownloadStatus);
            values.put("_file_upload_status", mFileUploadStatus);
            // A fresh row with no usage time takes mDateTaken, so isInSlimmingTime measures age
            // from the capture time.
            values.put("_latest_file_usage_time", mLatestFileUsageTime != 0 ? mLatestFileUsageTime : mDateTaken);
            values.put("_is_original_file", 1); //添加时 需要补全此项，默认标记为true
        }
        values.put("_file_failed_count", mFileFailedCount);
        values.put("_file_id", mFileid);
        values.put("_route_sn", mRouteSn);
        values.put("_global_id", mGlobalId);
        checkMd5();
        values.put("_md5", mMd5);
        values.put("_media_type", mMediaType);
        values.put("_recycle_status", mRecycle);
        if (insert) {
            // Only non-recycled originals have their size re-read, so the inserted _size matches
            // the file now on disk; recycled rows keep mSize as given.
            if (!isRecycle()) {
                // 确保添加操作时，文件大小尽量准确
                File recycleFile = new File(mOriginalData);
                if (recycleFile.exists() && isOriginalFile()) {
                    mSize = recycleFile.length();
                }
            }
            values.put("_size", mSize);
        }
        // Built after checkMd5, so the serialized md5 and only_origin match the columns; the text
        // is also kept in mUploadData.
        mUploadData = makeUploadData();
        values.put("_upload_data", mUploadData);
        values.put("_can_upload", mCanUpload);
        // Thumbnail columns are written only when a thumbnail md5 is known, so an empty value
        // never overwrites a stored one.
        if (!TextUtils.isEmpty(mThumbMd5)) {
            values.put("_thumb_md5", mThumbMd5);
            values.put("_thumb_date_modified", mThumbDateModified);
        }
        values.put("_key", makeKey());
    
        values.put("_cshot_id", mCshotId);
        values.put("_sync_percent", mSyncPercent);
    
        values.put("_is_original_file", mIsOriginalFile);
        values.put("_file_md5_changed", mIsFileMd5Changed);
        //添加原图模式字段
        if (AppConfig.sOnlyOriginalEnabled) {
            values.put("_only_original", mIsOnlyOriginal);
        }
        return values;
    }

    /**
     * Same as makeDownloadUpdateValues plus _original_data, for a new row; updates omit the path
     * so an existing row keeps its own.
     */
    public ContentValues makeDownloadInsertValues() {
        ContentValues values = makeDownloadUpdateValues();
        values.put("_original_data", mOriginalData);
        return values;
    }

    /**
     * Builds the update for a row refreshed from the server. _date_modified is refreshed from the
     * original file when it exists, _latest_file_usage_time is always reset to mDateTaken, and
     * _only_original is written regardless of the feature flag.
     */
    public ContentValues makeDownloadUpdateValues() {
        ContentValues values = new ContentValues();
        values.put("_data", mData);
        values.put("_bucket_id", mBucketId);
        values.put("_operation", mOperation);
        if (mFileDownloadStatus != 0) {
            values.put("_file_download_status", mFileDownloadStatus);
        }
        if (mFileUploadStatus != 0) {
            values.put("_file_upload_status", mFileUploadStatus);
        }
        values.put("_file_id", mFileid);
        values.put("_route_sn", mRouteSn);
        values.put("_global_id", mGlobalId);
        checkMd5();
        values.put("_md5", mMd5);
        values.put("_media_type", mMediaType);
        values.put("_recycle_status", mRecycle);
        values.put("_size", mSize);
        File recycleFile = new File(mOriginalData);
        if (recycleFile.exists()) {
            mDateModify = recycleFile.lastModified() / 1000;
        }
        values.put("_date_modified", mDateModify);
        values.put("_data_taken", mDateTaken);
        mUploadData = makeUploadData();
        values.put("_upload_data", mUploadData);
        values.put("_key", makeKey());
        values.put("_cshot_id", mCshotId);
        values.put("_latest_file_usage_time", mDateTaken);

        values.put("_is_original_file", mIsOriginalFile);
        values.put("_file_md5_changed", mIsFileMd5Changed);
        //添加原图模式字段
        values.put("_only_original", mIsOnlyOriginal);
        return values;
    }

    /**
     * 获取向媒体库插入一条数据的映射
     *
     * @param recycled 这条数据是否是从回收站来的
     * @return ImageFile的ContentValues
     */
    public ContentValues makeMediaDBValues(boolean recycled) {
        // Values use media-store column names; when the original file exists, its length and mtime
        // also replace mSize and mDateModify on this object, otherwise the stored ones are sent.
        ContentValues values = new ContentValues();
        values.put("_data", mOriginalData);
        if (!recycled) {
            values.put("media_type", mMediaType);
        }
        values.put("bucket_id", mBucketId);
        values.put("datetaken", mDateTaken);
        File backupFile = new File(mOriginalData);
        if (backupFile.exists()) {
            mSize = backupFile.length();
            mDateModify = backupFile.lastModified() / 1000;
            values.put("date_modified",
                    backupFile.lastModified() / 1000);
            LogUtil2.verbose(TAG, "makeMediaDBValues, original_data1=" + mOriginalData
                    + ", cshot_id=" + mCshotId + ", date_modify=" + mDateModify + ", date_taken=" + mDateTaken);
        } else {
            LogUtil2.verbose(TAG, "makeMediaDBValues, original_data2=" + mOriginalData + ", cshot_id=" + mCshotId + ", date_modify=" + mDateModify + ", date_taken=" + mDateTaken);
        }
        values.put("_size", mSize);
        values.put("_display_name", mDisplayName);
        values.put("mime_type", mMimeType);
        values.put("title", mTitle);
        values.put("date_added", mDateAdded);
        values.put("latitude", mLatitude);
        values.put("longitude", mLongitude);
        values.put("duration", mDuration);
        values.put("bucket_display_name",
                mBucketDisplayName);
        // For videos adjustVideoOrientation may first read rotation and size from the file;
        // orientation itself is written only for images.
        if (isVideo()) {
            adjustVideoOrientation();
        }
        if (isImage()) {
            values.put("orientation", mOrientation);
        }
        values.put("width", mWidth);
        values.put("height", mHeight);
        // Back to the stored order, so that a second call gives the same width and height.
        if (isVideo() && (mOppoOrientation == 90 || mOppoOrientation == 270)) {
            swapWidthHeight();
        }
        values.put(CSHOT_ID, mCshotId);
        values.put(TAG_FLAGS, mTagFlags);
        return values;
    }


    /**
     * Joins path and md5 with '_', e.g. "/a/b.jpg" and "abc" give "/a/b.jpg_abc", and stores the
     * result in mKey; the key only carries the file hash after checkMd5 has run.
     */
    public String makeKey() {
        mKey = mOriginalData + '_' + mMd5;
        return mKey;
    }

    /**
     * Serializes this object through GsonUtils; parseUploadData reads back only its metadata
     * subset.
     */
    public String makeUploadData() {
        return GsonUtils.toJson(this);
    }

    /**
     * Builds an images content URI from mId, which the media-store constructor fills from _id.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mId);
    }

    /**
     * Takes capture time and orientation from the media-store copy; a non-positive capture time is
     * ignored, so a missing value never wipes the stored one.
     */
    public void syncMedia(ImageFile image) {
        if (image == null) {
            return;
        }
        if (image.mDateTaken > 0) {
            mDateTaken = image.mDateTaken;
        }
        mOrientation = image.mOrientation;
    }

    /**
     * Copies recycle-side state; a change in recycle status resets the failure count, so
     * canStartSync's backoff starts over for the new state.
     */
    public void syncRecycle(ImageFile image) {
        if (image == null) {
            return;
        }
        mOrientation = image.mOrientation;
        mDateRecycled = image.mDateRecycled;
        if (mRecycle != image.mRecycle) {
            mRecycle = image.mRecycle;
            mFileFailedCount = 0;
        }
        mData = image.mData;
    }

    /**
     * True when capture time or orientation differ from the media copy, or when this row had empty
     * upload JSON; these match the fields syncMedia copies.
     */
    public boolean needUpdateBetweenMedia(ImageFile fromMedia) {
        if (fromMedia == null) {
            return false;
        }
        if (mDateTaken != fromMedia.mDateTaken || mOrientation != fromMedia.mOrientation || mUploadDataNull) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors syncRecycle: differing orientation or recycle status means update; mData and
     * mDateRecycled are not compared.
     */
    public boolean needUpdateBetweenRecycle(ImageFile fromRecycle) {
        if (fromRecycle == null) {
            return false;
        }
        if (mOrientation != fromRecycle.mOrientation || mRecycle != fromRecycle.mRecycle) {
            return true;
        }
        return false;
    }

    /**
     * Each of these equality helpers returns false for a null argument rather than throwing.
     */
    public boolean sameDateTaken(ImageFile otherFile) {
        if (otherFile == null) {
            return false;
        }
        if (mDateTaken == otherFile.mDateTaken) {
            return true;
        }
        return false;
    }

    /**
     * Compares mDateModify, which is in seconds as set by checkModify and the value builders.
     */
    public boolean sameModifyTime(ImageFile otherFile) {
        if (otherFile == null) {
            return false;
        }
        if (mDateModify == otherFile.mDateModify) {
            return true;
        }
        return false;
    }

    public boolean sameOrientation(ImageFile otherFile) {
        if (otherFile == null) {
            return false;
        }
        if (mOrientation == otherFile.mOrientation) {
            return true;
        }
        return false;
    }

    public boolean isCshot() {
        return mCshotId != 0;
    }

    public boolean isImage() {
        return mMediaType == MEDIA_TYPE_IMAGE;
    }

    public boolean isVideo() {
        return mMediaType == MEDIA_TYPE_VIDEO;
    }

    /**
     * 文件是否存在
     */
    public boolean exist(boolean checkSize) {
        // Checks the path that is primary for the current recycle state; checkSize also requires
        // its length to equal mSize.
        if (isRecycle()) {
            return recycleExist(checkSize);
        }
        return originalExist(checkSize);
    }

    /**
     * 查找本地可用的文件
     * 当condition为true时要求文件大小与记录一致
     */
    public String findLocalFile(boolean condition) {
        // Tries the primary path (mData when recycled, else mOriginalData), then the other. A
        // primary file that exists but fails the size check returns null at once; the other path
        // is tried only when the primary is empty or missing. Example: not recycled, original
        // missing, mData present with matching size and condition true gives mData.
        String originFilePath;
        if (isRecycle()) {
            originFilePath = mData;
        } else {
            originFilePath = mOriginalData;
        }
        if (!TextUtils.isEmpty(originFilePath)) {
            File originalFile = new File(originFilePath);
            if (originalFile.exists()) {
                if (condition && originalFile.length() != mSize) {
                    return null;
                }
                return originFilePath;
            }
        }
        String recyclePath;
        if (!isRecycle()) {
            recyclePath = this.mData;
        } else {
            recyclePath = this.mOriginalData;
        }
        if (!TextUtils.isEmpty(recyclePath)) {
            File originalFile = new File(recyclePath);
            if (originalFile.exists()) {
                if (!condition || originalFile.length() == mSize) {
                    return recyclePath;
                }
            }
        }
        return null;
    }

    /**
     * True when the primary path for the recycle state exists; the other path is not consulted.
     */
    public boolean needUpload() {
        File needCopy = null;
        if (isRecycle() && !TextUtils.isEmpty(mData)) {
            needCopy = new File(mData);
        } else if (!isRecycle() && !TextUtils.isEmpty(mOriginalData)) {
            needCopy = new File(mOriginalData);
        }
        if (needCopy != null && needCopy.exists()) {
            return true;
        }
        return false;
    }

    public boolean recycleExist(boolean checkSize) {
        if (!TextUtils.isEmpty(mData)) {
            File recycleFile = new File(mData);
            if (recycleFile.exists()) {
                if (!checkSize) {
                    return true;
                } else {
                    if (recycleFile.length() == mSize) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 原始地址是否存在
     */
    public boolean originalExist(boolean checkSize) {
        if (!TextUtils.isEmpty(mOriginalData)) {
            File originalFile = new File(mOriginalData);
            if (originalFile.exists()) {
                if (!checkSize) {
                    return true;
                } else {
                    if (originalFile.length() == mSize) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks for the original first, then mData. With no file found it returns !checkSize. With a
     * file, only checkSize can give true, and only for a non-video whose length differs from
     * mSize: an image recorded at 2000 bytes with a 1500-byte file gives true, the same numbers
     * for a video give false.
     */
    public boolean needDownload(Context context, boolean checkSize) {
        File backupFile = null;
        if (!TextUtils.isEmpty(mOriginalData)) {
            backupFile = new File(mOriginalData);
        }
        if (backupFile == null || !backupFile.exists()) {
            if (!TextUtils.isEmpty(mData)) {
                backupFile = new File(mData);
            }
        }
        if (backupFile == null || !backupFile.exists()) {
            return !checkSize;
        }
        return checkSize ? (isVideo() ? false : (backupFile.length() == mSize ? false : true)) : false;
    }

    /**
     * The path is <thumb dir>/<key hash>_<md5>.jpg; getThumbName calls makeKey, so a new path or
     * md5 points to a different thumbnail file.
     */
    public String getThumbPath(Context context) {
        return GalleryProviderUtils.getThumbDir() + "/" + getThumbName() + THUMB_EXTENSION;
    }

    public String getThumbName() {
        return makeKey().hashCode() + "_" + mMd5;
    }

    /**
     * 解析json数据中需要同步给服务器的字段
     */
    private void parseUploadData() {
        // Copies the JSON metadata onto this object; an empty string leaves every field as it was.
        // mRouteSn keeps the column value when the JSON has none, and mIsFileMd5Changed is copied
        // only when the JSON holds 1, so a stored 1 is never cleared this way. Other copied
        // fields, mData included, take the JSON value even when null or 0.
        if (!TextUtils.isEmpty(mUploadData)) {
            ImageFile infoUser = GsonUtils.fromJson(mUploadData, ImageFile.class);
            mDisplayName = infoUser.mDisplayName;
            mMimeType = infoUser.mMimeType;
            mTitle = infoUser.mTitle;
            mDateAdded = infoUser.mDateAdded;
            mLatitude = infoUser.mLatitude;
            mLongitude = infoUser.mLongitude;
            mDuration = infoUser.mDuration;
            mOrientation = infoUser.mOrientation;
            mOppoOrientation = infoUser.mOppoOrientation;
            mBucketDisplayName = infoUser.mBucketDisplayName;
            mWidth = infoUser.mWidth;
            mHeight = infoUser.mHeight;
            mCshotId = infoUser.mCshotId;
            mTagFlags = infoUser.mTagFlags;
            mData = infoUser.mData;
            mDateRecycled = infoUser.mDateRecycled;

            if (!TextUtils.isEmpty(infoUser.mRouteSn)) {
                mRouteSn = infoUser.mRouteSn;
            }
            if (infoUser.isFileMd5Changed()) {
                mIsFileMd5Changed = infoUser.mIsFileMd5Changed;
            }
            mIsOnlyOriginal = infoUser.mIsOnlyOriginal;
        }
    }

    /**
     * 获取文件唯一标识
     */
    public boolean checkMd5() {
        // Hashes a file only while mMd5 is empty, so the first call costs a full read and later
        // calls use the cache. The original path wins and mData is tried when the original is
        // missing. Any exception is logged, and the result only reports whether an md5 is now set.
        if (TextUtils.isEmpty(mMd5)) {
            long startCheck = System.currentTimeMillis();
            try {
                File checkFile = new File(mOriginalData);
                if (!checkFile.exists() && !TextUtils.isEmpty(mData)) {
                    checkFile = new File(mData);
                }
                if (checkFile.exists()) {
                    mMd5 = com.coloros.cloud.util.CloudUtils.md5OfFile(checkFile);
                    //更新当前文件的only_original属性
                    String filePath = checkFile.getPath();
                    // With the feature on, the hashed file's format decides mIsOnlyOriginal,
                    // replacing any value from the JSON; this happens only on the call that
                    // computes the md5.
                    if (AppConfig.sOnlyOriginalEnabled && !TextUtils.isEmpty(filePath)) {
                        //是否为原图模式
                        mIsOnlyOriginal = RelightJpegDecoder.isRelightJpeg(filePath) ? 1 : 0;
                        if (isOnlyOriginal()) {
                            LogUtil2.debug(TAG, "checkMd5, mIsOnlyOriginal = " + mIsOnlyOriginal + ", filePath = " + filePath);
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logError("checkMd5, e=", e, TAG);
            }

            LogUtil2.verbose(TAG, "checkMd5, cost time=" + (System.currentTimeMillis() - startCheck));
        }
        return !TextUtils.isEmpty(mMd5);
    }

    /**
     * True only for a non-empty file at getThumbPath; a zero-length thumbnail counts as missing.
     */
    public boolean hasThumb(Context context) {
        if (TextUtils.isEmpty(mKey)) {
            makeKey();
        }
        String picPath = getThumbPath(context);
        if (!TextUtils.isEmpty(picPath)) {
            File picFile = new File(picPath);
            if (picFile.exists() && picFile.length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a failing file may retry now, and may write to the sync table by id. More
     * than 200 failures block outright; a last failure a day or more ago resets and persists both
     * counters and allows the try; otherwise the time since the last failure must reach a limit
     * chosen by count. Example: count 60, failed 240000 ms ago, limit 300000, so false.
     */
    public boolean canStartSync(int id) {
        //连续上传失败次数若超过200次，则不再上传
        if (mFileFailedCount > 200) {
            LogHelper.logWithBuilder(LogHelper.buildMessage("canStartSync, failed too many times, count="), mFileFailedCount, TAG);
            return false;
        }
        long cur = System.currentTimeMillis();
        // 距上次失败已超过一天，失败次数清零
        if (mFileFailedTime > 0 && cur >= mFileFailedTime + 86400000L) {
            mFileFailedCount = 0;
            mFileFailedTime = 0;
            ContentValues values = new ContentValues();
            values.put("_file_failed_count", mFileFailedCount);
            values.put("_file_failed_time", mFileFailedTime);
            int effectFile = GalleryProviderUtils.updateById(CloudApplication.appContext, values, id);
            LogHelper.logInfo("canStartSync, update fail affect file:", effectFile, TAG);
            return true;
        }
        //失败次数超过一定时限之后，已限制上传频次
        long waterLimit;
        // Boundaries are lower-inclusive: a count of exactly 5 already gets 120000 ms, 50 gets
        // 300000, 100 gets 600000 and 130 gets 900000.
        if (mFileFailedCount < 5) {
            waterLimit = 0;//失败次数小于5的尽量上传
        } else if (mFileFailedCount < 50) {
            waterLimit = 120000L;//失败次数大于5小于50，两分钟时间限制
        } else if (mFileFailedCount < 100) {
            waterLimit = 300000L;//失败次数大于50小于100，五分钟时间限制
        } else if (mFileFailedCount < 130) {
            waterLimit = 600000L;//失败次数大于100小于130，十分钟时间限制
        } else {
            waterLimit = 900000L;//失败次数大于130，十五分钟时间限制
        }
        //到了限制上传时间后才可以进行上传
        return mFileFailedTime + waterLimit <= cur ? true : false;
    }

    /**
     * Reads the global id from the thumbnail file's EXIF once and keeps it in mThumbGid.
     */
    public String getThumbGid(Context context) {
        if (TextUtils.isEmpty(mThumbGid)) {
            mThumbGid = ExifUtils.getFileGlobalId(getThumbPath(context));
        }
        return mThumbGid;
    }

    /**
     * May hash the local file through checkMd5; false when either md5 is empty.
     */
    public boolean sameMD5(String md5) {
        return checkMd5() && (!TextUtils.isEmpty(md5)) && mMd5.equals(md5);
    }

    public void setIsOriginalFile(int is) {
        mIsOriginalFile = is;
    }

    public void setIsOriginalFile(boolean is) {
        mIsOriginalFile = is ? 1 : 0;
    }

    public void setIsFileMd5Changed(boolean is) {
        mIsFileMd5Changed = is ? 1 : 0;
    }

    public void setOnlyOriginal(boolean is) {
        mIsOnlyOriginal = is ? 1 : 0;
    }

    public void setRecycle(boolean is) {
        mRecycle = is ? 1 : 0;
    }

    public boolean isFileMd5Changed() {
        return mIsFileMd5Changed == 1;
    }

    /**
     * Rejects names whose last extension is .gif or .bmp in any letter case, and names without a
     * dot after the first character. Examples: "a.jpg" true, "a.GIF" false, ".jpg" false because
     * the dot is at index 0, "abc" false.
     */
    public static boolean isExtensionAvailably(String fileName) {
        int point = fileName.lastIndexOf('.');
        if ((point > 0) && (point < fileName.length())) {
            String extension = fileName.substring(point, fileName.length());
            if (!TextUtils.isEmpty(extension)) {
                if (extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".bmp")) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule applied to mDisplayName after checkDisplayName has derived it from the path if
     * needed; an empty name gives false.
     */
    private boolean isExtensionAvailably() {
        checkDisplayName();
        if (TextUtils.isEmpty(mDisplayName)) {
            return false;
        }
        int point = mDisplayName.lastIndexOf('.');
        if ((point > 0) && (point < mDisplayName.length())) {
            String extension = mDisplayName.substring(point, mDisplayName.length());
            if (!TextUtils.isEmpty(extension)) {
                if (extension.equalsIgnoreCase(".gif") || extension.equalsIgnoreCase(".bmp")) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces an empty name, or one starting with '/', by the last segment of mOriginalData:
     * "/dcim/a.jpg" gives "a.jpg". When the only '/' is at index 0 or there is none, the whole
     * path is used and an error is logged; a path ending in '/' gives an empty name. Nothing
     * changes when mOriginalData is empty.
     */
    public void checkDisplayName() {
        if (TextUtils.isEmpty(mDisplayName) || (mDisplayName != null && mDisplayName.startsWith("/"))) {
            if (!TextUtils.isEmpty(mOriginalData)) {
                int point = mOriginalData.lastIndexOf('/');
                if ((point > 0) && (point <= mOriginalData.length() - 1)) {
                    mDisplayName = mOriginalData.substring(point + 1);
                } else {
                    mDisplayName = mOriginalData;
                    LogUtil2.error(TAG, "checkDisplayName, error path!! original_data=" + mOriginalData);
                }
            }
        }
    }

    public void swapWidthHeight() {
        int swap = mWidth;
        mWidth = mHeight;
        mHeight = swap;
    }

    /**
     * With the rotation unknown (negative) it reads size and rotation from the file; for 90 or 270
     * it saves upload JSON with width and height swapped to the sync row found by makeKey, then
     * swaps back, so the fields leave that branch in file order. With a known rotation of 90 or
     * 270 it swaps the fields and leaves them swapped for the caller. Other rotations change
     * nothing.
     */
    private void adjustVideoOrientation() {
        if (mOppoOrientation < 0) {
            getFileWidthHeight();
            // 宽高互换，并设置扩展字段
            if (mOppoOrientation == 90 || mOppoOrientation == 270) {
                swapWidthHeight();
                ContentValues values = new ContentValues();
                values.put("_upload_data", makeUploadData());
                GalleryProviderUtils.updateByKey(CloudApplication.appContext, values, makeKey());
                LogUtil2.debug(TAG, "adjustVideoOrientation, udpate orientation. path = " + mOriginalData + ", oppo_ori = " + mOppoOrientation);
                swapWidthHeight();
            }
        } else if (mOppoOrientation == 90 || mOppoOrientation == 270) {
            swapWidthHeight();
        }
    }

    /**
     * Reads the run of decimal digits from start and stops at the first non-digit; returns
     * defaultValue when start is at the end or the first character is not a digit. Examples: "90"
     * gives 90, "270x" gives 270, "" and "-1" give the default.
     */
    private int parseSubstring(String s, int start, int defaultValue) {
        int length = s.length();
        if (start == length) {
            return defaultValue;
        }

        char ch = s.charAt(start++);
        if (ch < '0' || ch > '9') {
            return defaultValue;
        }

        int result = ch - '0';
        while (start < length) {
            ch = s.charAt(start++);
            if (ch < '0' || ch > '9') break;
            result = result * 10 + (ch - '0');
        }
        return result;
    }

    /**
     * Reads rotation, width and height from the local file's metadata; any exception while reading
     * or parsing leaves all three fields unchanged because they are assigned only after all three
     * reads. The retriever is released in finally either way.
     */
    public void getFileWidthHeight() {
        String filePath = findLocalFile(false);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                MediaMetadataRetriever mmr = null;
                try {
                    mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(filePath);
                    // A rotation that cannot be parsed becomes 0, which counts as known, so
                    // adjustVideoOrientation will not read the file again for this object.
                    int degree = parseSubstring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0, 0);
                    int width = parseSubstring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0, 0);
                    int height = parseSubstring(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0, 0);
                    LogUtil2.debug(TAG, "getFileWidthHeight,  [degree, w, h] = [" + degree + ", " + width + ", " + height + "]");
                    mWidth = width;
                    mHeight = height;
                    mOppoOrientation = degree;
                } catch (Exception e) {
                    LogUtil2.error(TAG, "getFileWidthHeight, e = " + e);
                } finally {
                    if (mmr != null) {
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            LogUtil2.error(TAG, "getFileWidthHeight, release e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a recycle-table row; with recycled true, _data is left out. Videos pass through
     * adjustVideoOrientation as in makeMediaDBValues, and orientation is written only for images.
     */
    public ContentValues makeGalleryRecycleValues(boolean recycled) {
        ContentValues values = new ContentValues();
        values.put("original_data", mOriginalData);
        if (!recycled) {
            values.put("_data", mData);
        }
        values.put("_size", mSize);
        values.put("date_modified", mDateModify);
        values.put("date_added", mDateAdded);
        values.put("latitude", mLatitude);
        values.put("longitude", mLongitude);
        if (isVideo()) {
            adjustVideoOrientation();
        }
        if (isImage()) {
            values.put("orientation", mOrientation);
        }
        values.put("datetaken", mDateTaken);
        values.put("bucket_id", mBucketId);
        values.put("duration", mDuration);
        values.put("media_type", mMediaType);
        values.put("mime_type", mMimeType);
        values.put("width", mWidth);
        values.put("height", mHeight);
        // Back to the stored order, so that a second call gives the same width and height.
        if (isVideo() && (mOppoOrientation == 90 || mOppoOrientation == 270)) {
            swapWidthHeight();
        }
        values.put("cshot_id", mCshotId);
        values.put("tagflags", mTagFlags);
        values.put("date_recycled", mDateRecycled);
        return values;
    }

    /**
     * Moves the original file to the first free name with a numeric suffix before the extension,
     * trying _1 through _99: "/x/a.jpg" becomes "/x/a_1.jpg" unless that exists. mOriginalData
     * changes only after a successful renameTo; false when all 99 names are taken or every rename
     * fails.
     */
    public boolean rename() {
        File backupFile = new File(mOriginalData);
        int pointIndex = mOriginalData.lastIndexOf(".");
        String extension = "";
        String noExtention = mOriginalData;
        if (pointIndex > 0) {
            extension = mOriginalData.substring(pointIndex);
            noExtention = mOriginalData.substring(0, pointIndex);
        }
        for (int i = 1; i < 100; i++) {
            File renameFile = new File(noExtention + "_" + i + extension);
            if (!renameFile.exists()) {
                if (backupFile.renameTo(renameFile)) {
                    String src = mOriginalData;
                    mOriginalData = noExtention + "_" + i + extension;
                    LogHelper.logWithBuilder(LogHelper.buildLog("rename, ", src, " to "), mOriginalData, TAG);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the path is empty or differs from its absolute form, as a relative path like
     * "DCIM/a.jpg" does; an exception while resolving counts as valid.
     */
    public boolean isInvalidOriginalPath() {
        try {
            if (!TextUtils.isEmpty(mOriginalData)) {
                File f = new File(mOriginalData);
                if (mOriginalData.equals(f.getAbsolutePath())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LogHelper.logError("isInvalidOriginalPath, e = ", e, TAG);
            return false;
        }
    }

    /**
     * 判断是否是缩略图在特定路径
     */
    static boolean isThumb(Context context, String filePath, String fileMd5, String fileExifGid, ImageFile image) {

        //判断如果本地文件MD5值不为空，并且与服务器同子相同，则不是缩略图
        if (TextUtils.isEmpty(fileMd5)) {
            // Decides whether filePath holds the thumbnail rather than the original, in this
            // order: the file md5, hashed here when not passed, equal to image.mMd5 means
            // original; equal to image's thumbnail md5, computed from its thumb file if not
            // cached, means thumbnail; failing that, an EXIF global id equal to image.mGlobalId
            // means thumbnail.
            fileMd5 = com.coloros.cloud.util.CloudUtils.md5OfFile(new File(filePath));
        }
        if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(image.mMd5)) {
            return false;
        }
        //判断本地文件MD5是不是缩略图MD5
        image.checkThumbMd5(context, false);
        LogUtil2.debug(TAG, "isThumb, fileMd5=" + fileMd5 + ", image.thumb_md5" + image.mThumbMd5);
        if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(image.mThumbMd5)) {
            return true;
        }
        //判断本地文件GID是不是缩略图GID
        if (image.hasGlobalId()) {
            if (TextUtils.isEmpty(fileExifGid)) {
                fileExifGid = ExifUtils.getFileGlobalId(filePath);
            }
            LogUtil2.debug(TAG, "isThumb, fileExifGid=" + fileExifGid + ", image.global_id" + image.mGlobalId);
            if (!TextUtils.isEmpty(fileExifGid) && fileExifGid.equals(image.mGlobalId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes null md5 and gid so the full check hashes the file and reads its EXIF itself.
     */
    public static boolean isThumb(Context context, String filePath, ImageFile image) {
        return isThumb(context, filePath, null, null, image);
    }

    /**
     * The threshold is fetched from GallerySlimLimitHelper on every call, so it follows the
     * current limits.
     */
    public boolean isInSlimingSize() {
        return mSize >= GallerySlimLimitHelper.getLimitValues().getSlimSizeThresholdBytes();
    }

    public boolean hasGlobalId() {
        return !TextUtils.isEmpty(mGlobalId);
    }

    /**
     * 判断缩略图
     */
    static boolean isThumb(Context context, ImageFile file, ImageFile image) {
        // file counts as image's thumbnail when its md5 equals image's thumbnail md5 while
        // differing from image's own md5, or when file's EXIF global id equals image's global id.
        if (file.sameAsThumbMD5(context, image) || file.sameAsThumbGid(image)) {
            return true;
        }
        return false;
    }

    public boolean isExifThumb() {
        return mIsExifThumb == 1;
    }

    public void setIsExifThumb(boolean isExifThumb) {
        mIsExifThumb = isExifThumb ? 1 : -1;
    }

    /**
     * True when more than the configured time frame has passed since mLatestFileUsageTime, both in
     * milliseconds.
     */
    private boolean isInSlimmingTime() {
        return System.currentTimeMillis() - mLatestFileUsageTime > GallerySlimLimitHelper.getLimitValues().getSlimTimeFrameMillis();
    }

    /**
     * Builds a recycle path <dir>/<current millis>_<hash of original path>_<display name>;
     * checkDisplayName runs first so the name part is filled from the path when missing, and the
     * directory comes from RecycleDirManager.acquireDir.
     */
    public static String makeRecycleData(Context context, ImageFile file) {
        RecycleDirManager dirManager = new RecycleDirManager(LogHelper.joinPath("/storage/emulated/0", "/.ColorOSGalleryRecycler"));
        file.checkDisplayName();
        String recyclePath = dirManager.acquireDir();
        String oriPath = file.mOriginalData;
        String displayName = file.mDisplayName;
        return LogHelper.buildMessage(recyclePath).append(File.separator).append(System.currentTimeMillis())
                .append("_").append(oriPath.hashCode())
                .append("_").append(displayName).toString();
    }

    /**
     * Both sides may be hashed from disk; a null image or a missing md5 on either side gives
     * false.
     */
    public boolean sameMD5(ImageFile image) {
        return image != null && checkMd5() && image.checkMd5() && mMd5.equals(image.mMd5);
    }

    /**
     * Compares only when this md5 is known and differs from image's own md5, so a file identical
     * to the original is never reported as its thumbnail.
     */
    public boolean sameAsThumbMD5(Context context, ImageFile image) {
        if (image == null) {
            return false;
        }
        checkMd5();
        if (!TextUtils.isEmpty(mMd5) && !mMd5.equals(image.mMd5)) {
            image.checkThumbMd5(context, false);
            if (mMd5.equals(image.mThumbMd5)) {
                return true;
            }
        }
        return false;
    }

    public boolean sameAsThumbGid(ImageFile image) {
        if (TextUtils.isEmpty(mThumbGid)) {
            mThumbGid = ExifUtils.getFileGlobalId(mOriginalData);
        }
        if (!TextUtils.isEmpty(mThumbGid) && mThumbGid.equals(image.mGlobalId)) {
            return true;
        }
        return false;
    }

    /**
     * Leaves mThumbMd5 unchanged when the thumbnail file is missing or reading fails.
     */
    private void getThumbMD5(Context context) {
        long startCheck = System.currentTimeMillis();
        try {
            File thumbFile = new File(getThumbPath(context));
            if (thumbFile.exists()) {
                mThumbMd5 = com.coloros.cloud.util.CloudUtils.md5OfFile(thumbFile);
            }
        } catch (Exception e) {
            LogHelper.logError("checkThumbMd5, e=", e, TAG);
        }
        LogUtil2.verbose(TAG, "checkThumbMd5, cost time=" + (System.currentTimeMillis() - startCheck));
    }

    /**
     * hasCalc forces a recompute even when a value is cached; the result tells whether a thumbnail
     * md5 is now known.
     */
    public boolean checkThumbMd5(Context context, boolean hasCalc) {
        if (hasCalc || TextUtils.isEmpty(mThumbMd5)) {
            getThumbMD5(context);
        }
        return !TextUtils.isEmpty(mThumbMd5);
    }

    /**
     * Same layout as the instance getThumbPath when key is the record key and name its md5.
     */
    public static String getThumbPath(Context context, String key, String name) {
        return GalleryProviderUtils.getThumbDir() + "/" + key.hashCode() + "_" + name + THUMB_EXTENSION;
    }

    public boolean isRecycle() {
        return mRecycle == 1;
    }

    public boolean isFileIdCopy() {
        return mFileidCopy == 1;
    }

    public void setFileIdCopy(int idCopy) {
        mFileidCopy = idCopy;
    }

    public boolean isOnlyOriginal() {
        return mIsOnlyOriginal == 1;
    }

    public boolean supportOnlyOriginal() {
        return AppConfig.sOnlyOriginalEnabled && isOnlyOriginal();
    }

    /**
     * Returns 0 for a recorded size of 524288000 bytes or more and 1 otherwise; the value lands in
     * mCanUpload and the _can_upload column.
     */
    public int canUpload() {
        int canUploadStatus = 1;
        if (this.mSize >= 524288000L) {
            canUploadStatus = 0;
        }
        return canUploadStatus;
    }

    /**
     * Files above 524288000 bytes, by record or with needCheckSize by disk, sync only when the
     * gallery backup-file preference is on. With needCheckSize, a non-image whose disk size
     * differs from the record is refused, while images with a changed size pass; a missing file is
     * not refused here.
     */
    public boolean canSyncBySetting(Context context, boolean needCheckSize) {
        if (this.mSize > 524288000L) {
            if (!PrefUtils.isGalleryBackupFile(context)) {
                return false;
            }
        } else {
            if (needCheckSize) {
                File backupFile = new File(mOriginalData);
                if (backupFile.exists()) {
                    long fileSize = backupFile.length();
                    if (fileSize != this.mSize && !isImage()) {
                        return false;
                    }
                    if (fileSize > 524288000L) {
                        if (!PrefUtils.isGalleryBackupFile(context)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * All four must hold: image type, size at or above the slim threshold, a server global id, and
     * a display-name extension other than gif or bmp; the last check may fill mDisplayName.
     */
    public boolean isNeedSlimming() {
        return isImage() && isInSlimingSize() && hasGlobalId() && isExtensionAvailably();
    }

    public boolean isOriginalFile() {
        return mIsOriginalFile == 1;
    }

    public boolean isOperationPutInRecycle() {
        return mOperation == 4;
    }

    public boolean isOperationDelete() {
        return mOperation == 2;
    }

    public boolean isDownloadOperation() {
        return mOperation >= 20;
    }

    public boolean isOperationEncryption() {
        return mOperation == 6;
    }

    /**
     * Only the exact lower-case "image/jpeg" counts.
     */
    public boolean isSupportExif() {
        return !TextUtils.isEmpty(mMimeType) && mMimeType.equals(MIME_TYPE_JPEG);
    }

    public int getRecycle() {
        return mRecycle;
    }

    /**
     * Matches on the info's own flag, then global id, then md5; the md5 step may hash the file and
     * runs only if the first two fail.
     */
    public boolean isEncryptionFile(ImageInfo info) {
        return info.isMatch()
                || (!TextUtils.isEmpty(mGlobalId) && mGlobalId.equals(info.getGid()))
                || (checkMd5() && mMd5.equals(info.getMd5()));
    }

    @Override
    public String toString() {
        // Calls exist(false), so logging this object touches the file system.
        return "Operation=" + mOperation + ", recycle=" + mRecycle + ", gid=" + mGlobalId
                + ", original_data=" + mOriginalData + ", data=" + mData
                + ", exist=" + exist(false) + ", onlyOrigin=" + mIsOnlyOriginal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries only the JSON text; the Parcel constructor restores it through
        // parseUploadData, so fields that method does not copy, such as mMd5, mGlobalId and
        // mOriginalData, come back with their defaults.
        dest.writeString(makeUploadData());
    }

    public static final Parcelable.Creator<ImageFile> CREATOR = new ImageFileCreator();

    public ImageFile(Parcel in) {
        mUploadData = in.readString();
        parseUploadData();
    }

    /**
     * Queries the interface's getSafeFile with the thumbnail file's length when it exists and
     * mSize otherwise; a null interface or a RemoteException gives null. getThumbPath here also
     * rebuilds the image's mKey.
     */
    public static ImageInfo getEncryptionFile(Context context, ImageFile image, EncyptionInterface encyptionInterface) {
        if (encyptionInterface == null) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        ImageInfo file = null;
        try {
            long thumbSize = image.mSize;
            File thumbFile = new File(image.getThumbPath(context));
            if (thumbFile.exists()) {
                thumbSize = thumbFile.length();
            }
            file = encyptionInterface.getSafeFile(image.mOriginalData, image.mSize, thumbSize, image.mMd5, image.mGlobalId);
            LogUtil2.verbose(TAG, "getEncryptionFile, image=" + image.mGlobalId + ", info=" + file);
        } catch (RemoteException e) {
            LogHelper.logError("getEncryptionFile, e=", e, TAG);
        }
        LogUtil2.verbose(TAG, "getEncryptionFile, cost time=" + (System.currentTimeMillis() - startTime));
        return file;
    }
}
