/*
 * Downloads one cloud file into a local cache file, verifies and decrypts it, and logs a
 * SyncRecord for each attempt. download resolves a bucket and a cache path, writing a new
 * cache_path back to the job's content URI when none is set. It then requests the data through
 * CloudDiskSyncClient, with a progress listener and a cancel checker that read this object's
 * fields. It checks a crc32 header, AES-decrypts and writes the body, or recurses after a 2-second
 * pause on retryable errors. Finally it compares the local length with the expected size and, for
 * shares, copies the cache file to the target path.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.FileUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.UploadCancelChecker;
import app.upload.response.ProgressListener;
import app.upload.response.UserAgent;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 文件下载器.
 */
public class FileDownloader implements Uploader {
    private static final String TAG = "CloudDiskFileDownloader";

    /**
     * Set at the start of each download call and read by DownloadCancelChecker on every check and
     * by the sync record below.
     */
    StreamSyncFileParams fileParams;
    /**
     * Throttle state written by DownloadProgressListener; download never resets it, so it carries
     * over across retries and later calls on the same instance.
     */
    boolean progressNotified = false;
    long lastProgressTime = 0;
    private long downloadedBytes = 0;
    private UploadCancelChecker cancelChecker = null;
    /**
     * Incremented only when a retryable -9 result reaches the retry check, and never reset, so at
     * most three -9 retries happen per downloader instance rather than per call.
     */
    private int mismatchCount = 0;
    /**
     * retryCount is the number of retries already made, and each recursive retry passes it plus
     * one. Returns the payload of the last attempt, with its header replaced on decrypt, size or
     * share-copy failure.
     */
    public SyncPayload download(int retryCount, CloudDiskSyncClient client, StreamSyncFileParams param,
                                SyncInfo cloudDiskJobRequest, ParamMap map, boolean isShare) {
        SyncPayload payload = new SyncPayload();
        File cacheFile = null;
        String cachePath = cloudDiskJobRequest.getCachePath();
        fileParams = param;
        cancelChecker = new DownloadCancelChecker(this, cloudDiskJobRequest);
        // With no bucket, refresh the hosts for the module once, and give up with noBucket if the
        // bucket is still empty.
        if(TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))){
            PreProcessManager.refreshHosts(param.getModule());
            if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {
                LogUtil2.error(TAG, "fatal error download can not find bucket");
                payload.setHeader(ResponseInfo.noBucket());
                return payload;
            }
        }
        // No cache path yet: build one from the module's cache dir plus the remote file name, pass
        // it through resolveUniqueFile, store it in the job row, and reload the row into the
        // request.
        if (TextUtils.isEmpty(cachePath)) {
            ContentResolver resolver = AppContext.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                String cPath = CachePathHelper.getCacheDir(param.getModule());
                if (TextUtils.isEmpty(cPath)) {
                    payload.setHeader(ResponseInfo.fromException(new Exception("cache path unavailable")));
                    return payload;
                }
                cachePath = cPath + FileUtil.getFileName(param.getFilePath());
                File df = FileUtil.resolveUniqueFile(null, cachePath);
                final ContentValues values = new ContentValues();
                cachePath = df.getAbsolutePath();
                values.put("cache_path", cachePath);
                resolver.update(cloudDiskJobRequest.getUri(), values, null, null);
                cursor = resolver.query(cloudDiskJobRequest.getUri(),
                        null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(resolver, cursor);
                    reader.fillSyncInfo(cloudDiskJobRequest);
                    // param's cache path is set only when the updated row can be read back; the
                    // size check below reads param.getCachePath().
                    param.setCachePath(cachePath);
                }
            } catch (IOException e) {
                payload.setHeader(ResponseInfo.fromException(e));
                return payload;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        CloudDiskSyncClient.Extras extraparams = new CloudDiskSyncClient.Extras();
        try {
            // Any existing file at this path is deleted and recreated empty, so the later write
            // does not append to old data.
            cacheFile = FileUtil.resolveUniqueFile(null, cachePath);
        } catch (IOException e) {
            payload.setHeader(ResponseInfo.fromException(e));
            return payload;
        }
        if(cacheFile.exists()){
            cacheFile.delete();
            try {
                boolean created = cacheFile.createNewFile();
                if(!created){
                    payload.setHeader(ResponseInfo.fromException(new Exception("create cache file error")));
                    return payload;
                }
            } catch (IOException e) {
                payload.setHeader(ResponseInfo.fromException(e));
                return payload;
            }
        }
        ParamMap headers = new ParamMap();
        String host = PreProcessManager.getHost(param.getModule(), false, null);
        String md5Str = param.getMd5();
        // The URL is host + "/v1/get/" + the Base64-encoded md5 of the remote file.
        String url = host + "/v1/get/" + CloudUtils3.encodeBase64Wrapped(md5Str);
        // The key is derived from the job token's bytes in the platform default charset. It is
        // RSA-encrypted for the ocloud-encode-num header and reused below to AES-decrypt the body,
        // so both steps must use the same token.
        String secretKey = CryptoUtil.deriveKeyFromSeed(cloudDiskJobRequest.getToken().getBytes(Charset.defaultCharset()));
        String encodeNumber = CryptoUtil.rsaEncrypt(secretKey);
        headers.put("ocloud-encode-num", encodeNumber);
        if(map != null){
            // Caller-supplied headers are merged in after the encode header.
            headers.merge(map);
        }
        ProgressListener listener = new DownloadProgressListener(this, param, cloudDiskJobRequest);
        payload = client.request(extraparams, url, headers, UserAgent.getInstance().userAgent, listener, cancelChecker);
        ResponseInfo result = payload.getHeader();
        byte[] byteData = payload.getBody();
        // downloadedBytes is a field set to the body length on success. On
        // failure it becomes the full file size.
        if(result != null && result.isSuccess() && byteData != null){
            downloadedBytes = byteData.length;
        } else{
            downloadedBytes = param.getTotalBytes();
        }
        long size = downloadedBytes;
        // A type 21 record is added on every attempt, before verification, so a retried download
        // adds one record per attempt. Success here is judged from the header alone, not from the
        // crc check.
        SyncRecord record = new SyncRecord();
        record.module = fileParams.getModule();
        record.syncType = 21;
        record.filePath = fileParams.getFilePath();
        record.syncDate = String.valueOf(System.currentTimeMillis());
        if(payload.getHeader() != null && payload.getHeader().isSuccess()){
            record.successCount = 1;
            record.successSize = size;
        }else{
            record.failCount = 1;
            record.failSize = size;
        }
        record.md5 = fileParams.getMd5();
        record.syncSize = size;
        RecordManager.getInstance().addRecord(record);
        // With no header there is nothing to verify or retry, and the size and share checks are
        // skipped.
        if(result == null){
            return payload;
        }
        boolean match = false;
        boolean retried = false;
        // match needs status 200, no error, and a crc32 header equal to the decimal crc32 of the
        // still-encrypted body, e.g. "305419896" for crc 305419896. A missing header throws inside
        // the try, which leaves match false.
        if (byteData != null && byteData.length >= 0) {
            try {
                String crcStr = (String) result.headers.get("crc32");
                long crc = CloudUtils3.crc32Range(byteData, 0, byteData.length);
                match = result.statusCode == 200 && result.error == null && crcStr.equals(crc + "");
            } catch (Exception e) {
                LogUtil2.error(TAG, "------>" + e.toString());
            }
        }
        if(match){
            byte[] b2;
            try {
                // A decryption or write failure replaces the header with the exception but still
                // falls through to the size check.
                b2 = CryptoUtil.aesDecrypt(secretKey, byteData);
                writeFile(cacheFile, b2);
            } catch (Exception e) {
                payload.setHeader(ResponseInfo.fromException(e));
            }
        }else if((result.isRetryable() || result.needsPublicKeyUpdate()) && (retryCount < 3 || result.statusCode == -9)
                && (result.statusCode != -9 || ++mismatchCount <= 3)){
            // Status -9 retries past the retryCount limit, but no more than 3 times.
            retryCount++;
            // This branch is taken for a retryable or public-key-update result. For example, a
            // retryable result with retryCount 3 stops here, but a -9 result continues until
            // mismatchCount exceeds 3.
            retried = true;
            ContentResolver resolver = AppContext.getContext().getContentResolver();
            Cursor cursor = null;
            try {
                // The job row is reloaded so the retry sees the latest stored values, such as
                // cache_path.
                cursor = resolver.query(cloudDiskJobRequest.getUri(), null, null, null,
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(resolver, cursor);
                    reader.fillSyncInfo(cloudDiskJobRequest);
                }
            }finally {
                if(cursor != null){
                    cursor.close();
                }
            }
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns the failed payload without retrying or
                // running the size and share checks.
                Thread.currentThread().interrupt();
                return payload;
            }
            LogUtil2.error(TAG, "filedownloader retry:" + retryCount + " " + cachePath + " httpcode:" + result.serverCode + " mStatuseCode:" + result.statusCode );
            // A key-update result stores the publicKey header via storeIfSameLength. An invalid
            // host makes PreProcessManager get a host again, passing the failing one, before the
            // retry rebuilds its URL.
            if(result.needsPublicKeyUpdate()){
                String publicKeyStr = (String) result.headers.get("publicKey");
                CryptoUtil.storeIfSameLength(AppContext.getContext(), publicKeyStr);
            }else if (result.isHostInvalid()){
                PreProcessManager.getHost(param.getModule(), true, host);
            }
            // The nested call runs all its checks itself; this call then repeats the size check on
            // the nested result.
            payload = download(retryCount, client, param, cloudDiskJobRequest, map, isShare);
        }
        File filesize = new File(param.getCachePath());
        long localLength = filesize.length();
        // Runs for failed results too. Any length other than getTotalBytes, e.g. 0 local bytes
        // against 1024 expected, turns the payload into sizeError and deletes the cache file.
        if (fileParams.getTotalBytes() != localLength) {
            LogUtil2.error(TAG, "download file size error: localLength:" + localLength + "  remote length:" + fileParams.getTotalBytes());
            payload.setHeader(ResponseInfo.sizeError());
            SyncFileUtils.deleteFile(param.getCachePath());
        }
        // The share copy runs only in a call that did not retry, so the copy is done once, by the
        // innermost call. A missing cache file or an unresolvable target reports "cache path
        // unavailable" and deletes the cache file.
        if(isShare && !retried){
            File requestFile = new File(fileParams.getCachePath());
            LogUtil2.debug(TAG, "download isShare file :filePath" + fileParams.getFilePath() + ",cachePath = " + fileParams.getCachePath());
            if (requestFile.exists()) {
                LogUtil2.debug(TAG, "download isShare file exists");
                File df = null;
                try {
                    df = FileUtil.resolveUniqueFile(null, fileParams.getFilePath());
                } catch (IOException e) {
                    df = null;
                    LogUtil2.debug(TAG, "download share file exists IOException");
                }
                if (df != null) {
                    LogUtil2.debug(TAG, "download share file exists df != null");
                    FileUtil.copyFile(requestFile, df);
                } else{
                    payload.setHeader(ResponseInfo.fromException(new Exception("cache path unavailable")));
                    SyncFileUtils.deleteFile(param.getCachePath());
                }
            } else{
                payload.setHeader(ResponseInfo.fromException(new Exception("cache path unavailable")));
                SyncFileUtils.deleteFile(param.getCachePath());
            }
        }
        return payload;
    }
    /**
     * Overwrites file with data. Write failures are logged and rethrown, while a failing close is
     * only printed.
     */
    private static void writeFile(File file, byte[] data) throws Exception {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {
            LogUtil2.debug(TAG, "file download error =" + e.toString());
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
