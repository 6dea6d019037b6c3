package com.oppo.ocloud.clouddisk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;

/**
 * Runs the transfer of one row of the transfer table: uploads (type 1) go through the small or
 * the chunked uploader, downloads (their size asked of the server first) through the plain or the
 * ranged downloader, by size. The row gets the outcome (status 200 done, 193 paused, 195 waiting for network, 194 to retry, 400
 * failed), the module's TransferCallback gets the file's result (2 done, 3 failed, 4 network,
 * 6 cancelled), and the service is asked for the next row.
 */
public class SyncTask implements Runnable, SyncTaskQueue.CancelSignal, Comparable<SyncTask> {
    private static final String TAG = "CloudDiskSyncTask";
    /** Files above one block (4 MiB) are sent and fetched in chunks. */
    private static final long CHUNKED_SIZE = 4L * 1024 * 1024;
    private static final int MAX_RETRIES = 3;

    private final StreamSyncRegistry mRegistry;
    private final SyncInfo mInfo;
    private final Context mContext;
    private volatile boolean mCancelled;

    SyncTask(StreamSyncRegistry registry, SyncInfo info, Context context) {
        mRegistry = registry;
        mInfo = info;
        mContext = context;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Higher sync_priority runs first.
     */
    @Override
    public int compareTo(SyncTask other) {
        return Integer.compare(other.mInfo.getPriority(), mInfo.getPriority());
    }

    @Override
    public void run() {
        StreamSyncFileParamsWrap params = new StreamSyncFileParamsWrap(mInfo, this, new Runnable() {
            @Override
            public void run() {
                setCancelled(true);
            }
        });
        ResponseInfo result;
        try {
            result = transfer(params);
        } catch (Exception e) {
            LogUtil2.error(TAG, "transfer failed: " + e);
            result = ResponseInfo.fromException(e);
        }
        finish(params, result);
    }

    private ResponseInfo transfer(StreamSyncFileParamsWrap params) {
        if (mCancelled) {
            return ResponseInfo.cancelled("cancelled before start");
        }
        CloudDiskSyncClient client = new CloudDiskSyncClient(mInfo.getModule());
        long size = mInfo.getTotalBytes();
        SyncPayload payload;
        if (mInfo.getType() == 1) {
            payload = size > CHUNKED_SIZE
                    ? new LargeFileUploader().upload(client, params, mInfo, null, 0)
                    : new SmallFileUploader().upload(client, params, mInfo, 0);
        } else {
            if (size < 0) {
                // a download row doesn't know the size: the server tells it
                size = stat(client);
                params.setTotalBytes(size);
            }
            payload = size > CHUNKED_SIZE
                    ? new LargeFileDownloader().download(0, client, params, mInfo, this, new ParamMap(), false)
                    : new FileDownloader().download(0, client, params, mInfo, new ParamMap(), false);
        }
        ResponseInfo result = payload == null ? null : payload.getHeader();
        // The server's id of an uploaded file comes in the last reply's "fileId".
        if (mInfo.getType() == 1 && result != null && result.isSuccess() && result.body != null
                && result.body.has("fileId")) {
            params.setFileId(result.body.optString("fileId"));
        }
        return result;
    }

    /**
     * The size of the row's file on the server (/v1/stat), stored in the row; -1 when it can't be had.
     */
    private long stat(CloudDiskSyncClient client) {
        String host = PreProcessManager.getHost(mInfo.getModule(), false, null);
        SyncPayload reply = client.post(host + "/v1/stat/" + CloudUtils3.encodeBase64Wrapped(mInfo.getFileId()),
                new ParamMap(), UserAgent.getInstance().userAgent, null);
        ResponseInfo result = reply == null ? null : reply.getHeader();
        if (result == null || !result.isSuccess() || result.body == null) {
            return -1;
        }
        long size = result.body.optLong("fsize", -1);
        ContentValues values = new ContentValues();
        values.put("total_bytes", size);
        mContext.getContentResolver().update(mInfo.getUri(), values, null, null);
        mInfo.setTotalBytes(size);
        return size;
    }

    private static boolean isCancelCode(int code) {
        return code == -2 || code == -12 || code == ResponseInfo.StatusCode.UserCanceled;
    }

    private static boolean isNetworkCode(int code) {
        return code == ResponseInfo.StatusCode.NetworkError || code == -1001 || code == -1003
                || code == -1004 || code == -1005;
    }

    private void finish(StreamSyncFileParamsWrap params, ResponseInfo result) {
        int code = result == null ? ResponseInfo.StatusCode.NoResponse : result.statusCode;
        int status;
        int resultCode;
        int retried = mInfo.getRetried();
        if (result != null && result.isSuccess()) {
            status = 200;
            resultCode = 2;
        } else if (mCancelled || isCancelCode(code)) {
            status = 193;
            resultCode = 6;
        } else if (isNetworkCode(code)) {
            status = 195;
            resultCode = 4;
        } else {
            retried++;
            status = retried < MAX_RETRIES && result != null && result.canRetry() ? 194 : 400;
            resultCode = 3;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("retried", retried);
        values.put("sync_error_status", code);
        if (params.getFileId() != null) {
            values.put("sync_file_id", params.getFileId());
        }
        mContext.getContentResolver().update(mInfo.getUri(), values, null, null);
        LogUtil2.debug(TAG, "finished " + mInfo.getFilePath() + " type " + mInfo.getType() + " code " + code
                + " status " + status);

        params.setResult(resultCode);
        params.setHttpCode(result == null ? code : (result.serverCode != 200 ? result.serverCode : code));
        mRegistry.notifyResult(mInfo, params);

        // The service looks for the next row to run.
        Intent intent = new Intent(mContext, SyncFileService.class);
        intent.putExtra("module", mInfo.getModule());
        mContext.startService(intent);
    }
}
