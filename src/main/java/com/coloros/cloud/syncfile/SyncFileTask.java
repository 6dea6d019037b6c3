/*
 * Runs a ranged, encrypted download of one file and keeps its transfer row and an optional
 * progress handler up to date. start resolves the target file once. It then asks for the block
 * that begins at offset, checks the block's checksum, decrypts it and writes it at offset. offset
 * then moves on by the decrypted length. target and offset live on the object, so the recursive
 * retry inside start, or a later start on the same object, writes into the same file. Any failure
 * ends the loop and returns that response with its info replaced.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.upload.callback.ProgressHandler;
import app.upload.callback.UploadOptions;
import app.upload.config.ListenerConfig;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.FileUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Downloads a large file (over ListenerConfig.largeFileThreshold) in ranges of
 * ListenerConfig.BLOCK_SIZE from getDownloadUrl. Each range is asked with a "Range" header and
 * comes back AES-encrypted with the key derived from the file's record, which goes RSA-wrapped in
 * "ocloud-encode-num"; its CRC32 header is checked before it is written at its offset. A retry
 * goes on from the first range not yet written. The written path is the response's extra.
 */
public class SyncFileTask {
    private static final String TAG = "SyncFileTask";

    private final SyncInfo fileRecord;
    private final Context context;
    private final SyncHttpClient client;
    private final String fileId;
    private final String destPath;
    private final long fileSize;
    /**
     * Seed of the AES key. It must be non-null, because start calls getBytes on it.
     */
    private final String recordKey;
    /**
     * Base headers. They are copied for each range and never changed themselves.
     */
    private final ParamMap params;
    private final String tag;
    /**
     * May be null, in which case no progress is reported.
     */
    private final ProgressHandler progressHandler;
    private final Uri uri;
    private final boolean secure;
    private final int threadCount;
    /** Bytes written so far; the next range starts here. */
    private long offset;
    /**
     * Resolved on the first start and kept, so a retry writes into the same file instead of
     * resolving a new unique name.
     */
    private File target;

    public SyncFileTask(SyncInfo fileRecord, Context context, SyncHttpClient client, String fileId, String destPath,
                        long fileSize, String recordKey, ParamMap params, UploadOptions options, ListenerConfig config,
                        String tag, ProgressHandler progressHandler, Uri uri, boolean secure, int threadCount) {
        this.fileRecord = fileRecord;
        this.context = context;
        this.client = client;
        this.fileId = fileId;
        this.destPath = destPath;
        this.fileSize = fileSize;
        this.recordKey = recordKey;
        this.params = params;
        this.tag = tag;
        this.progressHandler = progressHandler;
        this.uri = uri;
        this.secure = secure;
        this.threadCount = threadCount;
    }

    /**
     * The address the ranges are fetched from: the zone of the entity, "/v1/get/" and the wrapped
     * file id.
     */
    public String getDownloadUrl(String destPath, String fileId) {
        // The tag picks the zone, so the address follows the current zone each time start runs.
        return UploadSessionUtils.getBaseUrl(this.tag) + "/v1/get/" + CloudUtils3.encodeBase64Wrapped(fileId);
    }

    /**
     * retryCount is the number of retries already made. A retryable failure calls start again with
     * retryCount + 1 until three retries have been spent.
     */
    public SyncResponse start(int retryCount, SyncTask.SyncCallback syncCallback) {
        if (this.target == null) {
            try {
                // If creating the file fails, the method returns before any request is sent.
                this.target = FileUtil.resolveUniqueFile(null, this.destPath);
            } catch (IOException e) {
                LogUtil2.error(TAG, "--->create file failure : " + e);
                return new SyncResponse(ResponseInfo.fromException(e), null);
            }
        }
        // Derived once per start and used for every range of this call.
        String key = CryptoUtil.deriveKeyFromSeed(this.recordKey.getBytes(StandardCharsets.UTF_8));
        String url = getDownloadUrl(this.destPath, this.fileId);
        SyncResponse response = null;
        // When offset is already at or past fileSize, for example a zero-size file, the loop does
        // not run.
        while (this.offset < this.fileSize) {
            // Checked before each range, so a cancel takes effect between blocks and the ranges
            // already written stay in the file.
            if (syncCallback != null && syncCallback.isCanceled()) {
                return new SyncResponse(ResponseInfo.cancelled("download cancelled"), null);
            }
            // end is inclusive and capped at the file end. With a block size of 4 and fileSize 10,
            // the ranges are 0-3, 4-7 and 8-9.
            long end = Math.min(this.offset + ListenerConfig.BLOCK_SIZE, this.fileSize) - 1;
            // Copied for each range, so Range and the wrapped key never build up in params.
            ParamMap headers = new ParamMap(this.params);
            headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(key));
            headers.put("Range", "bytes=" + this.offset + "-" + end);
            try {
                // An IOException ends the download at once. Only non-OK responses are retried.
                response = this.client.post(url, headers, UserAgent.getInstance().userAgent, this.secure, this.threadCount);
            } catch (IOException e) {
                return new SyncResponse(ResponseInfo.fromException(e), null);
            }
            ResponseInfo info = response.getResponseInfo();
            if (!info.isOk()) {
                if (info.canRetry() && retryCount < 3
                        && !CloudSyncManager.getInstance().isClearing()) {
                    LogUtil2.error(TAG, "=====large file download retry:" + retryCount);
                    if (info.isRateLimited()) {
                        CryptoUtil.storeIfSameLength(CloudApplication.appContext, (String) info.headers.get("publicKey"));
                    }
                    // The recursive call's result is returned as is, so this call's loop stops
                    // here.
                    return start(retryCount + 1, syncCallback);
                }
                return response;
            }
            byte[] body = response.getBody();
            String crc = (String) info.headers.get("crc32");
            // A missing body, a missing crc32 header or a mismatch turns the result into a size
            // error. The checksum covers the encrypted body as received and is compared in its
            // String.valueOf form.
            if (body == null || crc == null || !crc.equals(String.valueOf(CloudUtils3.crc32Range(body, 0, body.length)))) {
                response.setResponseInfo(ResponseInfo.sizeError());
                return response;
            }
            byte[] plain;
            // The file is reopened in rw mode for each range, so bytes already written before
            // offset stay. A decryption or write failure replaces the info with that exception.
            try (RandomAccessFile out = new RandomAccessFile(this.target, "rw")) {
                plain = CryptoUtil.aesDecrypt(key, body);
                out.seek(this.offset);
                out.write(plain);
            } catch (Exception e) {
                response.setResponseInfo(ResponseInfo.fromException(e));
                return response;
            }
            // offset moves by the plain length, since ranges are asked in plain file positions
            // computed from offset.
            this.offset += plain.length;
            // An empty block would leave offset unchanged and repeat the same range forever, so it
            // ends the download as a size error.
            if (plain.length == 0) {
                response.setResponseInfo(ResponseInfo.sizeError());
                return response;
            }
            ContentValues values = new ContentValues();
            values.put("current_bytes", this.offset);
            this.context.getContentResolver().update(this.uri, values, null, null);
            if (this.progressHandler != null) {
                // The fraction of the file written so far, for example 0.4 after 4 of 10 bytes.
                this.progressHandler.onProgress(this.fileId, (double) this.offset / this.fileSize);
            }
        }
        // response is null only when the loop never ran.
        if (response == null) {
            return new SyncResponse(ResponseInfo.emptyFile(), null);
        }
        response.setExtra(this.target.getAbsolutePath());
        return response;
    }
}
