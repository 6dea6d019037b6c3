/*
 * Two stages run in order: download posts to the stat address, and only an OK reply with a body
 * leads on to downloadFile, which starts its own retry count at 0. Both stages retry by calling
 * themselves with the count plus one while retryable allows, after renew has refreshed the key or
 * the zone; a failure that can't be retried is returned as it is. The tag field is written by both
 * stages before any request and is read by getDownloadUrl, so that method builds a usable address
 * only after one of them has run. The row at fileRecord's uri gets total_bytes from the first
 * stage and current_bytes from the second.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one file of the user's zone: asks its size at the stat URL, records it on the row,
 * then fetches it from getDownloadUrl. The reply is AES-encrypted with the key derived from the
 * file's record, which goes RSA-wrapped in "ocloud-encode-num"; its CRC32 header is checked before
 * the file is written. The written path is the response's extra.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    private String url;
    private String fileId;
    private String destPath;
    private String fileName;
    private SyncHttpClient client;
    private ListenerConfig config;
    private SyncInfo fileRecord;
    private Context context;
    private UploadOptions callback;
    /**
     * secure and threadCount are only passed through, unchanged, to every client.post call.
     */
    private boolean secure;
    private int threadCount;
    /** The entity whose zone the file comes from. */
    private String tag;

    public FileDownloader() {
    }

    public FileDownloader(String url, String fileId, String destPath, String fileName, SyncHttpClient client,
                          ListenerConfig config, SyncInfo fileRecord, Context context, UploadOptions callback,
                          boolean secure, int threadCount) {
        this.url = url;
        this.fileId = fileId;
        this.destPath = destPath;
        this.fileName = fileName;
        this.client = client;
        this.config = config;
        this.fileRecord = fileRecord;
        this.context = context;
        this.callback = callback;
        this.secure = secure;
        this.threadCount = threadCount;
    }

    /**
     * retryCount is the number of retries already made, so callers start at 0.
     */
    public SyncResponse download(int retryCount, String tag, SyncTask.SyncCallback syncCallback) {
        this.tag = tag;
        SyncResponse post;
        try {
            // An IOException ends the download at once, with no retry, wrapped as a failed
            // response.
            post = this.client.post(this.url, new ParamMap(), UserAgent.getInstance().userAgent, this.secure, this.threadCount);
        } catch (IOException e) {
            return new SyncResponse(ResponseInfo.fromException(e), null);
        }
        ResponseInfo responseInfo = post.getResponseInfo();
        if (responseInfo.isOk() && responseInfo.body != null) {
            // optLong falls back to 0 when fsize is absent, so the record and the row then hold a
            // total of 0.
            long fileSize = responseInfo.body.optLong("fsize");
            this.fileRecord.setTotalBytes(fileSize);
            ContentValues contentValues = new ContentValues();
            contentValues.put("total_bytes", fileSize);
            this.context.getContentResolver().update(this.fileRecord.getUri(), contentValues, null, null);
            // The file request gets a retry count of its own starting at 0, so retries spent on
            // the stat request don't use up those of the file request; progress goes to the
            // callback's handler only when a callback was given.
            return downloadFile(this.destPath, this.fileId, this.fileName, this.client, new ParamMap(), tag, 0,
                    this.callback != null ? this.callback.progressHandler : null, this.context,
                    this.fileRecord.getUri(), this.secure, this.threadCount);
        }
        // Example: failures at counts 0, 1 and 2 each retry, while the call at count 3 returns its
        // reply, so at most four stat requests go out. No retry happens while CloudSyncManager is
        // clearing.
        if (retryable(responseInfo, retryCount)) {
            LogUtil2.error(TAG, "=====fileDownloader get file size retry:" + retryCount);
            renew(responseInfo, retryCount, tag);
            post = download(retryCount + 1, tag, syncCallback);
        }
        return post;
    }

    /**
     * The address the file itself is fetched from: the zone of the entity, "/v1/get/" and the
     * wrapped file id.
     */
    public String getDownloadUrl(String destPath, String fileId) {
        // The base address comes from the tag stored by the last download or downloadFile call,
        // not from a parameter.
        return UploadSessionUtils.getBaseUrl(this.tag) + "/v1/get/" + CloudUtils3.encodeBase64Wrapped(fileId);
    }

    public SyncResponse downloadFile(String destPath, String fileId, String fileName, SyncHttpClient client,
                                     ParamMap params, String tag, int retryCount, ProgressHandler progressHandler,
                                     Context context, Uri uri, boolean secure, int threadCount) {
        this.tag = tag;
        File target;
        try {
            // The target is resolved before the request, so failing to create it ends the download
            // before any network traffic.
            target = FileUtil.resolveUniqueFile(null, destPath);
        } catch (IOException e) {
            LogUtil2.error(TAG, "--->create file failure : " + e);
            return new SyncResponse(ResponseInfo.fromException(e), null);
        }
        // The same derived key is sent RSA-encrypted in the header and later decrypts the reply
        // body.
        String key = CryptoUtil.deriveKeyFromSeed(fileName.getBytes(StandardCharsets.UTF_8));
        ParamMap headers = new ParamMap(params);
        headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(key));
        SyncResponse response;
        try {
            response = client.post(getDownloadUrl(destPath, fileId), headers, UserAgent.getInstance().userAgent,
                    secure, threadCount);
        } catch (IOException e) {
            return new SyncResponse(ResponseInfo.fromException(e), null);
        }
        ResponseInfo info = response.getResponseInfo();
        if (info.isOk()) {
            byte[] body = response.getBody();
            String crc = (String) info.headers.get("crc32");
            // The crc32 header must equal the decimal CRC32 of the encrypted body over its full
            // length; a missing body or header, or any mismatch, turns the response into a size
            // error, with no retry and no bytes written.
            if (body == null || crc == null || !crc.equals(String.valueOf(CloudUtils3.crc32Range(body, 0, body.length)))) {
                response.setResponseInfo(ResponseInfo.sizeError());
                return response;
            }
            // try-with-resources closes the stream even when decryption throws; that failure is
            // reported through the response and is not retried.
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(CryptoUtil.aesDecrypt(key, body));
            } catch (Exception e) {
                response.setResponseInfo(ResponseInfo.fromException(e));
                return response;
            }
            ContentValues values = new ContentValues();
            // current_bytes records the length of the encrypted body, not the length of the
            // decrypted bytes written.
            values.put("current_bytes", body.length);
            context.getContentResolver().update(uri, values, null, null);
            if (progressHandler != null) {
                // Progress is reported only once, as 1.0, after the whole file has been written.
                progressHandler.onProgress(fileId, 1.0);
            }
            // Callers find the written file through the extra rather than through destPath.
            response.setExtra(target.getAbsolutePath());
        } else if (retryable(info, retryCount)) {
            LogUtil2.error(TAG, "=====fileDownloader download retry:" + retryCount);
            renew(info, retryCount, tag);
            response = downloadFile(destPath, fileId, fileName, client, params, tag, retryCount + 1,
                    progressHandler, context, uri, secure, threadCount);
        }
        return response;
    }

    private static boolean retryable(ResponseInfo info, int retryCount) {
        return info.canRetry() && retryCount < 3
                && !CloudSyncManager.getInstance().isClearing();
    }

    /**
     * Before a retry: a rate-limited reply hands over the server's public key, a busy server gets
     * the zone asked again.
     */
    private static void renew(ResponseInfo info, int retryCount, String tag) {
        // Only rate-limited and server-busy replies change anything here; for other retryable
        // errors the retry simply repeats the request. The zone is asked with count retryCount +
        // 1, and its result is handed to CloudSyncManager for this tag.
        if (info.isRateLimited()) {
            CryptoUtil.storeIfSameLength(CloudApplication.appContext, (String) info.headers.get("publicKey"));
        } else if (info.isServerBusy()) {
            SyncResponse zone = UploadSessionUtils.createRequest(null, true, retryCount + 1, tag);
            CloudSyncManager.getInstance().handleZoneResult(zone, tag);
        }
    }
}
