package com.coloros.cloud.syncfile;

import android.content.ContentValues;

import app.upload.response.ProgressListener;

import com.coloros.cloud.util.LogUtil2;

/**
 * Progress of one chunk of a resumable upload: the bytes sent so far (chunk offset plus the chunk's
 * progress) are written to the row's current_bytes, which SyncNotifier turns into progress
 * callbacks. A negative offset (the closing mkfile request) reports nothing.
 */
class ChunkCallback implements ProgressListener {
    final ResumeUploader uploader;
    final long offset;

    ChunkCallback(ResumeUploader uploader, long offset) {
        this.uploader = uploader;
        this.offset = offset;
    }

    @Override
    public void onProgress(long progress, long total) {
        if (offset < 0 || uploader.syncInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("current_bytes", offset + progress);
        try {
            uploader.context.getContentResolver().update(uploader.syncInfo.getUri(), values, null, null);
        } catch (Exception e) {
            LogUtil2.error("ChunkCallback", "update progress failed. e = " + e);
        }
    }
}
