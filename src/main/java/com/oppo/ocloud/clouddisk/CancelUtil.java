package com.oppo.ocloud.clouddisk;

import android.content.ContentValues;
import android.database.Cursor;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import app.upload.crypto.AppContext;

/**
 * Whether a running transfer is to stop: its row in the transfer table (SyncProvider) was paused
 * (control 1, as SyncManager.updateParams and pauseAll set it), marked deleted, or removed.
 */
final class CancelUtil {

    private CancelUtil() {
    }

    /**
     * type 1 is an upload, matched by MD5; other types are downloads, matched by file id.
     */
    static boolean shouldCancel(StreamSyncFileParams params, int type) {
        if (params == null) {
            return false;
        }
        String key = type == 1 ? "sync_file_md5" : "sync_file_id";
        String value = type == 1 ? params.getMd5() : params.getFileId();
        String[] args = {params.getModule(), params.getFilePath(), value == null ? "" : value};
        Cursor cursor = SyncInfoProvider.getInstance().query(new SyncInfoProvider.SyncInfoQuery()
                .setSelection("module = ? AND sync_file_path = ? AND " + key + " = ?")
                .setSelectionArgs(args));
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return true;
            }
            int control = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
            int deleted = cursor.getInt(cursor.getColumnIndexOrThrow("sync_is_delete"));
            return control == 1 || deleted == 1;
        } finally {
            cursor.close();
        }
    }

    static boolean isCancelled(StreamSyncFileParams params, int type) {
        return shouldCancel(params, type);
    }

    /**
     * Pauses every unfinished transfer of the module, so the running ones stop at their next
     * check.
     */
    static void cancelModule(String module) {
        ContentValues values = new ContentValues();
        values.put("control", 1);
        AppContext.get().getContentResolver().update(SyncProvider.CONTENT_URI, values,
                "module = ? AND status != ?", new String[]{module, "200"});
    }
}
