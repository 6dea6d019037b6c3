/*
 * Holds one sync record, matching a row behind SyncProvider.CONTENT_URI: a transfer's type, paths
 * and content URIs, checksum, size, batch, status and control values. SyncInfoReader copies a
 * cursor row into an instance. toValues turns an instance into ContentValues for a new row and
 * resets the progress columns. startDownloadIfReady decides from mStatus whether the record may
 * run and writes status 192 back through the resolver if needed. It then submits a SyncTask and
 * keeps its Future, so a second call cannot start another while that one is unfinished.
 */
package com.oppo.ocloud.clouddisk;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import app.upload.crypto.StringUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class SyncInfo {
    /**
     * Null when built with the no-arg constructor. startDownloadIfReady needs it for the status
     * update and the SyncTask.
     */
    private Context mContext = null;
    /**
     * Future of the last submitted SyncTask. It is written only inside startDownloadIfReady, under
     * this object's lock.
     */
    private volatile Future<?> mSubmittedTask;
    private TimeSource mTimeSource = null;
    /**
     * Most recently created SyncTask, replaced on each submission.
     */
    private SyncTask task;

    /**
     * Row id from "sync_id". getUri appends it to CONTENT_URI.
     */
    public int id;

    /**
     * Selects which extra columns toValues writes. Type 1, types 21 and 22, and types 41 to 43
     * each have their own set.
     */
    private int mType;

    private String mToken;

    private int mPriority;

    private int mControl;

    /**
     * toValues writes 190 for new rows, and startDownloadIfReady sets 192 when it submits a task.
     * The switch there reads this value to decide readiness.
     */
    private int mStatus;

    private String mRecord;

    private String mFilePath;

    private String mCachePath;

    private String mSpaceId;

    private String mFilePathUri;

    private String mCachePathUri;

    /**
     * toValues stores -1 for types 21, 22 and 41 to 43, and the measured file size for type 1.
     */
    private long mTotalBytes;

    private String mFileId;

    private String mMd5;

    private String mImageMime;

    private String mImageDirection;

    private String mSsoid;

    private String mGroupId;

    /**
     * BatchUploadTask passes this value, with the type, to StreamSyncRegistry.collectBatchResults
     * to collect the batch.
     */
    private long mBatch;

    private String mModule;

    private int mRetried;

    private String mExtraInfo;

    private int mErrorStatus;

    private int mFirstDownload;

    public SyncInfo() {}

    /**
     * Used for rows read from the provider. It keeps the context and time source that
     * startDownloadIfReady needs for the status update and the task. The third argument is
     * ignored. The no-arg constructor leaves the context null.
     */
    SyncInfo(Context context, TimeSource timeSource,
            SyncInfoMarker unused) {
        mContext = context;
        mTimeSource = timeSource;
    }

    /**
     * Reads the row the cursor is currently on. Moving and closing the cursor is left to the
     * caller.
     */
    public static class SyncInfoReader {
        private Cursor mCursor;

        public SyncInfoReader(ContentResolver contentResolver, Cursor cursor) {
            mCursor = cursor;
        }

        /**
         * Empty text becomes null. A "" that toValues stores, as for "mimetype", reads back as
         * null, while the text "null" in "record" stays a four-letter string.
         */
        private String getString(String column) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from
            // the cursor.
            int idx = mCursor.getColumnIndexOrThrow(column);
            String val = mCursor.getString(idx);
            return TextUtils.isEmpty(val) ? null : val;
        }

        private Integer getInt(String column) {
            return mCursor.getInt(mCursor.getColumnIndexOrThrow(column));
        }

        public SyncInfo createSyncInfo(Context context, TimeSource timeSource) {
            SyncInfo inst = new SyncInfo(context, timeSource, null);
            fillSyncInfo(inst);

            return inst;
        }

        /**
         * Overwrites the fields of an existing instance in place. Every column read here must
         * exist in the cursor, or getColumnIndexOrThrow throws.
         */
        public void fillSyncInfo(SyncInfo info) {
            info.id = getInt("sync_id");
            info.mType = getInt("sync_type");
            info.mMd5 = getString("sync_file_md5");
            getString("mimetype");
            info.mStatus = getInt("status");
            info.mTotalBytes = mCursor.getLong(mCursor
                    .getColumnIndexOrThrow("total_bytes"));
            getInt("current_bytes");
            info.mFileId = getString("sync_file_id");
            info.mImageDirection = getString("sync_image_direction");
            info.mImageMime = getString("sync_image_mime");
            info.mPriority = getInt("sync_priority");
            info.mToken = getString("sync_token");
            info.mRecord = getString("record");
            info.mFilePath = getString("sync_file_path");
            info.mRetried = getInt("retried");
            info.mSsoid = getString("ssoid");
            info.mGroupId = getString("group_id");
            info.mBatch = mCursor.getLong(mCursor
                    .getColumnIndexOrThrow("batch"));
            getInt("save");
            info.mModule = getString("module");
            info.mCachePath = getString("cache_path");
            info.mExtraInfo = getString("extra_info");
            info.mSpaceId = getString("space_id");
            info.mErrorStatus = getInt("sync_error_status");
            info.mFilePathUri = getString("sync_file_path_uri");
            info.mCachePathUri = getString("sync_cache_path_uri");
            info.mFirstDownload = getInt("sync_is_first_download");
            synchronized (this) {
                info.mControl = getInt("control");
            }
        }
    }

    /**
     * Takes the same lock as startDownloadIfReady, so a caller waits for any submission in
     * progress and then sees its Future.
     */
    public Future<?> getSubmittedTask() {
        synchronized (this) {
            return mSubmittedTask;
        }
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getRecord() {
        return mRecord;
    }

    public int getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Only path, record, control and status appear. startDownloadIfReady logs this form when
        // it submits.
        StringBuilder sb = new StringBuilder();
        sb.append("SyncInfo:mFilePath-->").append(mFilePath)
                .append(" mSyncRecord-->").append(mRecord)
                .append(" mControl-->").append(mControl).append(" status:")
                .append(mStatus);
        return sb.toString();
    }

    public String getToken() {
        return mToken;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    /**
     * Builds the values for inserting a new row with no sync_id column. The row starts with
     * control 0, status 190, current_bytes 0 and record "null", whatever the fields hold. Example:
     * type 22 with md5 set gives sync_file_id, total_bytes -1 and sync_file_md5. Type 41 gives
     * sync_file_id, total_bytes -1, ssoid and group_id. Any other type apart from 1 writes none of
     * these.
     */
    ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("sync_type", Integer.valueOf(mType));
        values.put("sync_token", mToken);
        values.put("sync_priority", Integer.valueOf(mPriority));
        values.put("sync_file_path", mFilePath);
        values.put("control", Integer.valueOf(0));
        values.put("status", Integer.valueOf(190));
        values.put("current_bytes", Integer.valueOf(0));
        values.put("record", "null");
        values.put("batch", Long.valueOf(mBatch));
        values.put("module", mModule);
        values.put("extra_info", mExtraInfo);
        if (mType == 1) {
            values.put("sync_file_md5", mMd5);
            values.put("sync_image_mime", mImageMime);
            values.put("sync_image_direction", mImageDirection);
            values.put("space_id", mSpaceId);
            // A content URI takes priority and its size comes from CloudUtils3.getFileSize.
            // Otherwise the size comes from the file at mFilePath.
            if (!StringUtil.isEmpty(mFilePathUri)) {
                values.put("total_bytes", CloudUtils3.getFileSize(CloudApplication.appContext,
                        Uri.parse(mFilePathUri)));
            } else {
                // File.length() returns 0 for a missing file, so a bad path stores a size of 0
                // rather than failing.
                values.put("total_bytes", new File(mFilePath).length());
            }

        } else if (mType == 21 || mType == 22) {
            values.put("sync_file_id", mFileId);
            values.put("total_bytes", -1);
            values.put("sync_file_md5", mMd5);

        } else if (mType == 41 || mType == 42 || mType == 43) {
            values.put("sync_file_id", mFileId);
            values.put("total_bytes", -1);
            values.put("ssoid", mSsoid);
            values.put("group_id", mGroupId);
        }
        values.put("mimetype", "");
        values.put("sync_error_status", Integer.valueOf(mErrorStatus));
        values.put("sync_file_path_uri", mFilePathUri);
        values.put("sync_cache_path_uri", mCachePathUri);
        values.put("sync_is_first_download", Integer.valueOf(mFirstDownload));
        return values;
    }

    public int getControl() {
        return mControl;
    }

    public String getFileId() {
        return mFileId;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFilePathUri() {
        return mFilePathUri;
    }

    public String getImageMime() {
        return mImageMime;
    }

    public String getModule() {
        return mModule;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setCachePathUri(String mCachePathUri) {
        this.mCachePathUri = mCachePathUri;
    }

    public void setFileId(String mFileId) {
        this.mFileId = mFileId;
    }

    /**
     * Example: id 42 gives CONTENT_URI with /42 appended. A record never read from the provider
     * keeps id 0.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(SyncProvider.CONTENT_URI, id);
    }

    public long getBatch() {
        return mBatch;
    }

    public void setFilePathUri(String mFilePathUri) {
        this.mFilePathUri = mFilePathUri;
    }

    public void setModule(String mModule) {
        this.mModule = mModule;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setMd5(String mMd5) {
        this.mMd5 = mMd5;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    /**
     * Submits a SyncTask when the status allows it and no earlier task is still running. Checking
     * and submitting under this object's lock keeps two callers from submitting twice. The return
     * value is readiness, so it is true even when nothing was submitted because a task is active.
     * Needs a non-null context and time source.
     */
    public boolean startDownloadIfReady(ExecutorService executor) {
        synchronized (this) {
            boolean isReady;
            boolean isActive = false;
            // readiness depends on the stored status
            switch (mStatus) {
            // 0, 190, 192 and 250 are always ready. Because 192 counts too, a record left at 192
            // after its Future finished is submitted again.
            case 0:
            case 190:
            case 192:
            case 250:
                isReady = true;
                break;
            case 198:
                isReady = false;
                break;
            // 199 is ready only while external storage reports MEDIA_MOUNTED.
            case 199:
                isReady = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                break;
            case 194:
                mTimeSource.currentTime();
                isReady = true;
                break;
            case 196:
                isReady = true;
                break;
            // Any status not listed, like 198, is not ready.
            default:
                isReady = false;
                break;
            }

            // isDone is also true after cancellation or an exception. Only a task still queued or
            // running blocks a new submission.
            if (mSubmittedTask != null && !mSubmittedTask.isDone()) {
                isActive = true;
            }
            LogUtil2.debug("CloudDiskSyncInfo",
                    " ===startDownloadIfReady: isReady: " + isReady
                            + " isActive: " + isActive + " mSubmittedTask:"
                            + mSubmittedTask + " status: " + mStatus);
            if (isReady && !isActive) {
                // The status is written to the provider only when it changes to 192, so repeated
                // starts of a 192 record cost no update.
                if (mStatus != 192) {
                    mStatus = 192;
                    ContentValues values = new ContentValues();
                    values.put("status",
                            Integer.valueOf(mStatus));
                    mContext.getContentResolver().update(getUri(),
                            values, null, null);
                }
                // The executor must be a ThreadPoolExecutor, because the cast serves
                // getActiveCount in the log. Any other type throws ClassCastException here.
                ThreadPoolExecutor executorService = ((ThreadPoolExecutor) executor);
                task = new SyncTask(StreamSyncRegistry.forSyncInfo(this), this, mContext);
                mSubmittedTask = executor.submit(task);
                LogUtil2.debug("CloudDiskSyncInfo",
                        "=====submit:" + this + " "
                                + executorService.getActiveCount() + " "
                                + mSubmittedTask);
            } else {
                LogUtil2.debug("CloudDiskSyncInfo", "======" + mFilePath
                        + " " + "status:" + mStatus + " " + "control:"
                        + mControl);
            }
            return isReady;
        }
    }

    public void setTotalBytes(long mTotalBytes) {
        this.mTotalBytes = mTotalBytes;
    }

    public int getRetried() {
        return mRetried;
    }

    public String getSpaceId() {
        return mSpaceId;
    }

    public void setSpaceId(String mSpaceId) {
        this.mSpaceId = mSpaceId;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setBatch(long batch) {
        this.mBatch = batch;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public String getCachePathUri() {
        return mCachePathUri;
    }
}
