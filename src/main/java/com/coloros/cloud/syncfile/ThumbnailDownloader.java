/*
 * Downloads an encrypted thumbnail for a file id and writes the decrypted bytes to a newly
 * resolved local file. downloadThumbnail builds the target file and the request, posts it through
 * the given SyncHttpClient, checks the body against the crc32 header, then AES-decrypts it with a
 * key derived from policyKey. Retryable failures first refresh the stored public key or the zone,
 * then call downloadThumbnail again with a higher retryCount. Checked exceptions leave unchanged
 * through sneakyThrow.
 */
package com.coloros.cloud.syncfile;

import android.text.TextUtils;

import text.LogHelper;
import app.upload.callback.UploadOptions;
import com.coloros.cloud.CloudApplication;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.FileUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;

import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ThumbnailDownloader implements ThumbnailTask {
    public static final String TAG;

    static {
        TAG = "S";
    }

    /**
     * For a base "B" this yields "B/v1/getThumb/" followed by the encoded file id.
     */
    public String buildThumbUrl(String baseUrl, String fileId) {
        return LogHelper.builder(baseUrl, "/v1/getThumb/")
                .append(CloudUtils3.encodeBase64Wrapped(fileId))
                .toString();
    }


    /**
     * Retries by recursion, with retryCount starting at 0. A retryable response is retried while
     * retryCount < 3, as long as sync clearing is not in progress.
     */
    public SyncResponse downloadThumbnail(String fileId,
                                          String localPath,
                                          String policyKey,
                                          ParamMap extraParams,
                                          UploadOptions options,
                                          SyncHttpClient httpClient,
                                          int retryCount,
                                          String uploadServeKey,
                                          boolean automatically,
                                          int priority,
                                          String fileType) {
        // The outer catch only rethrows through sneakyThrow, so every exception, checked or not,
        // leaves unchanged.
        try {
            File targetFile;
            try {
                // If this fails, no request is made and the IOException becomes the failed
                // response.
                targetFile = FileUtil.resolveUniqueFile(null, localPath);
            } catch (IOException ex) {
                LogUtil2.error(TAG,
                        LogHelper.start("--->create file failure : ").append(ex.toString()).toString());
                return new SyncResponse(ResponseInfo.fromException(ex), null);
            }
            // Only the exact string "video" selects media type 3; null, empty or any other type
            // sends 1.
            boolean video = false;
            if (!TextUtils.isEmpty(fileType)) {
                if ("video".equals(fileType)) {
                    video = true;
                }
            }
            int mediaType = 1;
            if (video) {
                mediaType = 3;
            }
            ParamMap params = new ParamMap(extraParams);
            String url = buildThumbUrl(UploadSessionUtils.getBaseUrl(uploadServeKey), fileId);
            if (options == null) {
                new UploadOptions(true, null);
            }
            // The same derived key is sent RSA-encrypted in a header and later decrypts the
            // response body.
            String base64 = CryptoUtil.deriveKeyFromSeed(policyKey.getBytes(StandardCharsets.UTF_8));
            params.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(base64));
            params.put("media-type", Integer.valueOf(mediaType));
            String photoType = targetFile.getName();
            // The extension after the last dot: "a.png" gives "png"; a name with no dot gives the
            // whole name, since lastIndexOf returns -1; a name ending in "." gives an empty
            // string, which becomes "jpg".
            photoType = photoType.substring(photoType.lastIndexOf(".") + 1);
            if (TextUtils.isEmpty(photoType)) {
                LogUtil2.debug(TAG, "photoType is empty, use default type jpg. ");
                photoType = "jpg";
            }
            params.put("photo-type", photoType);
            String userAgent = UserAgent.getInstance().userAgent;
            // The automatically flag is passed to post as the CDN switch.
            boolean enableCDN = automatically;
            SyncResponse response = httpClient.post(url, params, userAgent, enableCDN, priority);
            ResponseInfo info = response.getResponseInfo();
            byte[] content = response.getBody();
            if (info.isOk()) {
                // The body is decrypted only after the crc check passes; a decrypt or write error
                // replaces the response info with that exception.
                if (verifyCrc(info, content)) {
                    try {
                        writeFile(targetFile, CryptoUtil.aesDecrypt(base64, content));
                    } catch (Exception ex) {
                        response.setResponseInfo(ResponseInfo.fromException(ex));
                    }
                } else {
                    response.setResponseInfo(ResponseInfo.fromException(new IOException("crc32 check failed")));
                }
            } else if (info.canRetry()
                    && retryCount < 3
                    && !CloudSyncManager.getInstance().isClearing()) {
                LogUtil2.error(TAG, "==========thumbFileDownloader retried:" + retryCount);
                // Starting from 0, retries run with 1, 2 and 3, so one outer call makes at most
                // four requests.
                int retry = retryCount + 1;
                // A rate-limited reply stores its publicKey header value; a server-busy reply
                // requests a new zone and hands the result to CloudSyncManager before the retry.
                if (info.isRateLimited()) {
                    String publicKey = (String) info.headers.get("publicKey");
                    CryptoUtil.storeIfSameLength(CloudApplication.appContext, publicKey);
                } else if (info.isServerBusy()) {
                    SyncResponse zoneResponse = UploadSessionUtils.createRequest(policyKey, true, retry, uploadServeKey);
                    CloudSyncManager.getInstance().handleZoneResult(zoneResponse, uploadServeKey);
                }
                // The recursive result replaces this response, so the caller sees the outcome of
                // the last attempt.
                response = downloadThumbnail(fileId, localPath, policyKey, extraParams, options, httpClient, retry, uploadServeKey, automatically, priority, fileType);
            }
            return response;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static boolean verifyCrc(ResponseInfo info, byte[] content) {
        // A null body fails the check.
        if (content != null && content.length >= 0) {
            try {
                // A missing crc32 header makes the equals call below throw, which the catch turns
                // into false.
                String crc = (String) info.headers.get("crc32");
                long localCrc = CloudUtils3.crc32Range(content, 0, content.length);
                // The header must equal the decimal CRC32 of the whole body, e.g. "12345" for a
                // computed 12345L, and the response must have status 200 and no error.
                return info.statusCode == 200
                        && info.error == null
                        && crc.equals(localCrc + "");
            } catch (Exception ex) {
                LogUtil2.error(TAG, LogHelper.start("-------->").append(ex.toString()).toString());
                return false;
            }
        } else {
            return false;
        }
    }

    private static void writeFile(File targetFile, byte[] decrypt) {
        FileOutputStream outPut = null;
        try {
            // Opens without append, so any existing content at targetFile is truncated.
            outPut = new FileOutputStream(targetFile);
            outPut.write(decrypt);
            outPut.flush();
        } catch (Exception e) {
            // write failures are rethrown; the stream is closed below
            throw sneakyThrow(e);
        } finally {
            if (outPut != null) {
                try {
                    // A close failure is only printed, so a completed write still counts as
                    // success.
                    outPut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Rethrows any checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw sneakyThrow(e), so the compiler sees
        // the path end; the cast is erased and never fails at runtime.
        throw (T) thrown;
    }
}
