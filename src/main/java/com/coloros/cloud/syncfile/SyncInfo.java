/*
 * Holds one row of the sync table in memory and decides whether that row may run.
 * SyncInfoReader.fill copies the cursor's current row into the fields. submit then checks control
 * and status, writes status 192 back through the content resolver, and hands a new SyncTask to the
 * executor. The task's future is kept under this object's monitor, so submit does not queue a row
 * again while its earlier task is still running. Other changes to the row reach this object only
 * when it is read again with fill.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;

import app.upload.config.ListenerConfig;

import com.coloros.cloud.util.LogUtil2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class SyncInfo {
    private int control;
    private final Context context;
    private long currentBytes;
    private final SyncHost dataSource;
    private String fileId;
    private String filePath;
    /**
     * Written and read only inside blocks synchronized on this object, which is why getFuture
     * takes the monitor instead of reading the volatile field directly.
     */
    @GuardedBy("this")
    private volatile Future<?> future;
    public long rowId;
    private int status;
    private final SyncConfig mSyncConfig;
    private final SyncNotifier notifier;
    private int priority;
    private SyncTask task;
    private long totalBytes;
    private int retried;
    private String record;
    private int syncType;
    private String md5;
    private String mimeType;
    private String token;

    SyncInfo(Context context, SyncHost dataSource, SyncConfig config, SyncNotifier notifier, SyncPlaceholder placeholder) {
        this.context = context;
        this.dataSource = dataSource;
        this.mSyncConfig = config;
        this.notifier = notifier;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getStatus() {
        return this.status;
    }

    public Future<?> getFuture() {
        Future<?> future2;
        synchronized (this) {
            future2 = this.future;
        }
        return future2;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getRecord() {
        return this.record;
    }

    public int getSyncType() {
        return this.syncType;
    }

    public String getToken() {
        return this.token;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public String getMd5() {
        return this.md5;
    }

    public int getControl() {
        return this.control;
    }

    public long getCurrentBytes() {
        return this.currentBytes;
    }

    public String getFileId() {
        return this.fileId;
    }

    /**
     * Returns whether the row is eligible to run, not whether a task was started: an eligible row
     * whose previous future is still running returns true without a second submit. Control 1,
     * which SyncProviderManager.pause writes, blocks every status. The executor must be a
     * ThreadPoolExecutor, or the cast below throws ClassCastException.
     */
    public boolean submit(ExecutorService executor, ListenerConfig uploadHandler, SyncFileService fileService) {
        synchronized (this) {
            boolean isReady;
            if (this.control == 1) {
                isReady = false;
            } else if (this.status == 0 || this.status == 190 || this.status == 192) {
                // Statuses 0, 190 (written for new rows by SyncInfoValues.toValues) and 192 (the
                // running value this method writes) are runnable as they are.
                isReady = true;
            } else if (this.status == 198) {
                isReady = false;
            } else if (this.status == 199) {
                // Status 199 becomes runnable only while external storage reports the "mounted"
                // state.
                isReady = Environment.getExternalStorageState().equals("mounted");
            } else if (this.status == 194) {
                ((SyncRetryable) this.dataSource).refresh();
                // Status 194 reaches this line only after refresh on the data source, which must
                // implement SyncRetryable or the cast throws ClassCastException.
                isReady = true;
            } else if (this.status == 195 || this.status == 196) {
                isReady = true;
            } else {
                isReady = false;
            }
            boolean guardSubmitted = this.future != null && !this.future.isDone();
            if (isReady && !guardSubmitted) {
                // The status is written to the provider before the task starts, so observers and
                // later fill calls see 192 while the task waits in the queue; a row already at 192
                // skips the write.
                if (this.status != 192) {
                    this.status = 192;
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(this.status));
                    this.context.getContentResolver().update(getUri(), values, null, null);
                }
                ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
                this.task = new SyncTask(this.context, this.dataSource, this, this.mSyncConfig, this.notifier, uploadHandler, tpe, fileService);
                this.future = executor.submit(this.task);
                LogUtil2.debug("SyncInfo", "=====submit:" + this.filePath + " " + tpe.getActiveCount() + " " + this.future);
            }
            return isReady;
        }
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(SyncContract.ALL_SYNCS_URI, this.rowId);
    }

    public int getRetried() {
        return this.retried;
    }

    public void setTotalBytes(long totalBytesValue) {
        this.totalBytes = totalBytesValue;
    }

    public static class SyncInfoReader {
        private Cursor cursor;

        public SyncInfoReader(ContentResolver resolver, Cursor underlyingCursor) {
            this.cursor = underlyingCursor;
        }

        /**
         * Empty and null strings both come back as null, so callers only test for null; a missing
         * column throws IllegalArgumentException.
         */
        private String getStringColumn(String columnName) {
            int columnIndex = this.cursor.getColumnIndexOrThrow(columnName);
            String result = this.cursor.getString(columnIndex);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            return result;
        }

        public SyncInfo create(Context context, SyncHost host, SyncConfig config, SyncNotifier notifier) {
            SyncInfo syncInfo = new SyncInfo(context, host, config, notifier, null);
            fill(syncInfo);
            return syncInfo;
        }

        private Integer getIntColumn(String columnName) {
            Cursor cursor2 = this.cursor;
            return Integer.valueOf(cursor2.getInt(cursor2.getColumnIndexOrThrow(columnName)));
        }

        /**
         * Reads the cursor's current row, so the caller must have moved the cursor onto a row
         * first. Columns whose values are discarded still go through getColumnIndexOrThrow, so
         * fill throws if the projection lacks any of them.
         */
        public void fill(SyncInfo info) {
            Cursor cursor2 = this.cursor;
            info.rowId = Long.valueOf(cursor2.getLong(cursor2.getColumnIndexOrThrow("_id"))).longValue();
            info.syncType = getIntColumn("sync_type").intValue();
            info.md5 = getStringColumn("sync_file_md5");
            info.mimeType = getStringColumn("mimetype");
            info.status = getIntColumn("status").intValue();
            info.totalBytes = cursor2.getLong(cursor2.getColumnIndexOrThrow("total_bytes"));
            info.currentBytes = cursor2.getLong(cursor2.getColumnIndexOrThrow("current_bytes"));
            info.fileId = getStringColumn("sync_file_id");
            getStringColumn("sync_image_direction");
            getStringColumn("mimetype");
            info.priority = getIntColumn("sync_priority").intValue();
            info.token = getStringColumn("sync_token");
            info.record = getStringColumn("record");
            info.filePath = getStringColumn("sync_file_path");
            info.retried = getIntColumn("retried").intValue();
            getStringColumn("ssid");
            getStringColumn("group_id");
            getIntColumn("batch").intValue();
            getIntColumn("save").intValue();
            synchronized (this) {
                info.control = getIntColumn("control").intValue();
            }
        }
    }
}
