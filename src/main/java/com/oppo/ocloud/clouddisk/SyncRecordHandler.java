/*
 * Merges SyncRecord messages into the SyncRecordProvider table, one row per module, sync type,
 * file path and md5 or file id. Only messages with what equal to 1 are handled; other codes are
 * ignored. The weakly held target is cast to RecordManager to reach its context, so any other
 * target type fails with a ClassCastException on such a message.
 */
package com.oppo.ocloud.clouddisk;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.LogUtil2;

import java.lang.ref.WeakReference;

public abstract class SyncRecordHandler<T> extends Handler{

    private static final String TAG = "RemedyManager";

    /**
     * Pending messages do not keep the target reachable; once the reference is cleared,
     * handleMessage returns without doing anything.
     */
    private final WeakReference<T> targetRef;

    public SyncRecordHandler(final Looper looper,final T target){
        super(looper);
        targetRef = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final T target = targetRef.get();
        if (target == null) {
            return;
        }
        int syncType;
        int failCount = 0;
        int sucCount = 0;
        long failSize = 0;
        long sucSize = 0;
        boolean hasFailCount = false;
        switch(msg.what) {
            case 1:
                LogUtil2.debug(TAG, "record file");
                SyncRecord record = (SyncRecord) msg.obj;
                StringBuilder queryParams = new StringBuilder();
                queryParams.append("module =? AND ");
                queryParams.append("sync_type=? AND ");
                queryParams.append("sync_file_path= ? AND ");
                // syncDate must be a decimal millisecond string, or parseLong throws
                // NumberFormatException. Eight hours in milliseconds (28800000) are added, and the
                // result is written back into the record before it is formatted or stored.
                long recordSyncDate = Long.parseLong(record.syncDate);
                long recordLocalSyncDate = recordSyncDate + 8 * 60 * 60 * 1000L;
                record.syncDate = String.valueOf(recordLocalSyncDate);
                String sn = "";
                syncType = record.syncType;
                // Type 1 rows are keyed by md5. Every other type is keyed by file id, e.g.
                // FileDownloader's type 21 uses sync_file_id.
                if (syncType == 1) {
                    queryParams.append("sync_file_md5 = ? ");
                    sn = record.getMd5();
                } else {
                    queryParams.append("sync_file_id = ? ");
                    sn = record.getFileId();
                }

                // createDate is compared with the formatted sync_date of an existing row; only
                // equal strings make the counts accumulate.
                String createDate = CloudUtils2.formatDate(Long.valueOf(record.syncDate));
                if (record.failCount > 0) {
                    hasFailCount = true;
                }
                failCount = record.failCount;
                sucCount = record.successCount;
                failSize = record.failSize;
                sucSize = record.successSize;
                String[] queryParamsValue = new String[] {record.getModule(), String.valueOf(syncType), record.getFilePath(), sn};

                boolean isNeedUpdate = false;
                Cursor cursor = null;
                final ContentValues values = new ContentValues();
                try {
                    cursor = ((RecordManager)target).context.getContentResolver().query(SyncRecordProvider.REMEDY_URI,
                            null, queryParams.toString(),
                            queryParamsValue, null);
                    // A matching row is always updated. Its counts and sizes are added only when
                    // the formatted dates match; otherwise the row's totals are replaced by this
                    // record's alone. For example, 2 stored fails plus 1 new fail give 3 on the
                    // same date, but 1 on a different date.
                    if (cursor != null && cursor.moveToFirst()) {
                        if (createDate.equals(CloudUtils2.formatDate(Long.valueOf(cursor.getString(cursor.getColumnIndex("sync_date")))))) {
                            failCount += cursor.getInt(cursor.getColumnIndex("fail_count"));
                            sucCount += cursor.getInt(cursor.getColumnIndex("sucess_count"));
                            failSize += cursor.getLong(cursor.getColumnIndex("fail_size"));
                            sucSize += cursor.getLong(cursor.getColumnIndex("sucess_size"));
                        }
                        isNeedUpdate = true;
                    }
                    values.put("fail_count", failCount);
                    values.put("sucess_count", sucCount);
                    values.put("fail_size", failSize);
                    values.put("sucess_size", sucSize);
                    // sync_date is written only when this record has failures. An update without
                    // failures keeps the row's old date, and a new row without failures gets "0".
                    if(hasFailCount){
                        values.put("sync_date", record.syncDate);
                    }

                    // sync_size is overwritten with this record's size, not accumulated.
                    values.put("sync_size", record.syncSize);
                    if (isNeedUpdate) {
                        ((RecordManager)target).context.getContentResolver().update(SyncRecordProvider.REMEDY_URI, values, queryParams.toString(), queryParamsValue);
                    } else {
                        // Key columns are written only when a new row is inserted; an update
                        // matches on them through the selection instead.
                        values.put("module", record.getModule());
                        values.put("sync_type", record.syncType);
                        values.put("sync_file_path", record.getFilePath());
                        values.put("sync_file_md5", record.getMd5());
                        values.put("sync_file_id", record.getFileId());
                        if(!hasFailCount){
                            values.put("sync_date", String.valueOf(0));
                        }
                        ((RecordManager)target).context.getContentResolver().insert(SyncRecordProvider.REMEDY_URI, values);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
        }
    }
}
