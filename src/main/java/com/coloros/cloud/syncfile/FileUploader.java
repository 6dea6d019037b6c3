/*
 * Sends one whole file to the upload host of its module and marks its transfer row as complete.
 * The public upload starts a private recursive attempt at retry 0. Each attempt checks the file
 * and the host, encrypts the whole file into memory, builds the headers and the URL, and posts
 * once. On a retryable failure it first refreshes the zone or the stored public key, then calls
 * itself with retry + 1. The response of the last attempt is the one returned.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.upload.callback.MediaPayload;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Uploads a file up to the single-upload limit in one request to the upload host of its entity:
 * the file AES-encrypted with the key derived from rawKey, the key RSA-wrapped in
 * "ocloud-encode-num", the CRC32 of the sent bytes in "crc32". Retries like ResumeUploader.
 */
public class FileUploader {
    private static final String TAG = "FileUploader";

    /**
     * Starts the attempt count at 0. Retries run at 1, 2 and 3, so there are at most four posts in
     * all.
     */
    public SyncResponse upload(SyncHttpClient client, File file, String md5, String rawKey,
                               String imageDirection, String mimeType, MediaPayload payload,
                               String module, Context context, Uri uri, boolean isUploadPart) {
        return upload(0, client, file, md5, rawKey, imageDirection, mimeType, payload, module, context, uri,
                isUploadPart);
    }

    /**
     * retry counts the attempts that have already failed. Each retry gets the caller's payload, so
     * the fallback detector is built again on every attempt.
     */
    private SyncResponse upload(int retry, SyncHttpClient client, File file, String md5, String rawKey,
                                String imageDirection, String mimeType, MediaPayload payload,
                                String module, Context context, Uri uri, boolean isUploadPart) {
        // Checked on every attempt, so a file removed between retries ends the chain with a
        // FileNotFoundException result.
        if (!file.exists()) {
            return new SyncResponse(ResponseInfo.fromException(new FileNotFoundException("file not exist")), null);
        }
        String host = UploadSessionUtils.getHost(module);
        // Without a host for the module nothing is posted; the result is an invalid-parameter
        // response.
        if (host == null) {
            return new SyncResponse(ResponseInfo.invalidParam("query zone failure"), null);
        }
        // rawKey must be non-null, since getBytes is called on it. One derived key both encrypts
        // the body and travels RSA-wrapped in a header.
        String secretKey = CryptoUtil.deriveKeyFromSeed(rawKey.getBytes(StandardCharsets.UTF_8));
        byte[] data = CryptoUtil.encryptFile(secretKey, file);
        // A null or empty ciphertext is reported as an empty file, and no request is made.
        if (data == null || data.length == 0) {
            return new SyncResponse(ResponseInfo.emptyFile(), null);
        }
        // Without a payload, a fallback MediaPayload still supplies the content type for the URL
        // path.
        MediaPayload detector = payload != null ? payload : new MediaPayload(null, true, null);
        ParamMap headers = new ParamMap();
        headers.put("OCLOUD-MD5", md5);
        headers.put("OCLOUD-IMAGE-DIRECTION", imageDirection);
        headers.put("OCLOUD-MIME-TYPE", mimeType);
        headers.put("module", module);
        headers.put("crc32", CloudUtils3.crc32Range(data, 0, data.length));
        headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
        // The path carries the plain file length, not the encrypted length. A 1000-byte file gives
        // "/v1/upload/1000/mimeType/" followed by the wrapped content type.
        String url = host + String.format(Locale.ENGLISH, "/v1/upload/%d/mimeType/%s", file.length(),
                CloudUtils3.encodeBase64Wrapped(detector.getContentType()));
        SyncResponse response = client.postBytes(url, data, data.length, headers, UserAgent.getInstance().userAgent,
                null, null, isUploadPart, 1);
        ResponseInfo info = response.getResponseInfo();
        // Both byte counts are set to the plain file length, so the row's current_bytes equals its
        // total_bytes once the file is stored.
        if (info.isOk()) {
            ContentValues values = new ContentValues();
            values.put("current_bytes", file.length());
            values.put("total_bytes", file.length());
            context.getContentResolver().update(uri, values, null, null);
        } else if (info.canRetry() && retry < 3
                && !CloudSyncManager.getInstance().isClearing()) {
            LogUtil2.error(TAG, "fileuploader retried:" + (retry + 1) + " " + file.getAbsolutePath());
            // A busy server gets a new zone, a rate-limited one hands over its public key.
            if (info.isServerBusy()) {
                // Asks for a new zone with the next attempt number and hands the result to
                // CloudSyncManager before the retry reads the host again through getHost.
                SyncResponse zone = UploadSessionUtils.requestUploadZone(rawKey, true, retry + 1, module);
                CloudSyncManager.getInstance().handleZoneResult(zone, module);
            } else if (info.isRateLimited()) {
                CryptoUtil.storeIfSameLength(CloudApplication.appContext, (String) info.headers.get("publicKey"));
            }
            // The recursive result replaces this attempt's response, so the caller sees only the
            // final outcome.
            response = upload(retry + 1, client, file, md5, rawKey, imageDirection, mimeType, payload, module,
                    context, uri, isUploadPart);
        }
        return response;
    }
}
