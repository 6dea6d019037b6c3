/*
 * Downloads one cloud-disk file in 1 MiB ranged requests into a local cache file, resuming from a
 * JSON record kept in the row behind fileInfo's URI. download resolves the cache path and checks
 * any saved offset against the cache file. It then loops: check for cancellation, request the next
 * byte range, verify its CRC32, write it at its offset and save the new offset. The last chunk
 * clears the record, checks the final size and, if asked, copies the file to its target path.
 * Failures are retried by download calling itself on the same instance after a pause.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.LogUtil2;
import com.coloros.cloud.util.ThreadUtils;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CloudUtils3;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.FileUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.UploadCancelChecker;
import app.upload.response.UserAgent;
import text.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeFileDownloader implements Uploader {

    /**
     * Row for this transfer; it is re-read from the content provider at several points so record
     * and cache_path reflect what was last written.
     */
    private SyncInfo fileInfo;
    /**
     * Key derived from the file token; it is sent RSA-encrypted with each chunk request and stored
     * as secret_key in the resume record.
     */
    String encodedKey;
    long totalSize;
    private File cacheFile = null;
    private RandomAccessFile cacheAccess = null;
    private CloudDiskSyncClient requester = null;
    StreamSyncFileParams syncParams;
    long lastProgressTime = 0;
    boolean passedHalf = false;
    private UploadCancelChecker cancelCheck = null;

    private int maxRetries = 3; // later max(3, (totalSize / 50 MiB) * 3)
    /**
     * Counts consecutive -9 results across the recursive retries; a successful chunk resets it,
     * and download does not reset it on entry.
     */
    private int mismatchCount = 0;

    /**
     * A new counter is made on each download call; reportResult copies its totals into the sync
     * record.
     */
    private TransferCounter counter;

    /**
     * Returns the payload of the last request or a built error result; retryCount is how many
     * retries came before this call, and extraHeaders are merged into every chunk request.
     */
    public SyncPayload download(int retryCount, final CloudDiskSyncClient requester, final StreamSyncFileParams params,
                                final SyncInfo fileInfo, SyncTaskQueue.CancelSignal cancelCheck, ParamMap extraHeaders, boolean ismove) {
        LogHelper.logValue("LargeFileDownloader called:", fileInfo, "CloudDiskLargeFileDownloader");
        this.fileInfo = fileInfo;
        this.requester = requester;
        this.syncParams = params;
        this.cancelCheck = new UploadCancelCheck(this, fileInfo);

        SyncPayload res = new SyncPayload();

        // No request can be built without a bucket setting, so hosts are refreshed once and the
        // setting is checked again before failing with noBucket.
        if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {
            PreProcessManager.refreshHosts(params.getUserId());
            if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {
                LogUtil2.error("CloudDiskLargeFileDownloader", "fatal error download can not find bucket");
                ResponseInfo result = ResponseInfo.noBucket();
                SyncPayload payload = new SyncPayload();
                payload.setHeader(result);
                return payload;
            }
        }

        String cacheFilePath = fileInfo.getCachePath();
        LogUtil2.debug("CloudDiskLargeFileDownloader", "cachePath:" + cacheFilePath);

        if (!TextUtils.isEmpty(cacheFilePath)) {
            if (TextUtils.isEmpty(this.fileInfo.getRecord()) || "null".equals(this.fileInfo.getRecord())) {
                // no resume record: the leftover cache file is discarded
                SyncFileUtils.deleteFile(cacheFilePath);
            }
        }


        // With no cache path yet, one is built from the per-user cache directory and the remote
        // file name and written to the cache_path column. The row is then re-read into fileInfo
        // and the path copied into params, which the completion steps read from.
        if (TextUtils.isEmpty(cacheFilePath)) {
            Cursor cursor = null;
            ContentResolver contentResolver = null;

            contentResolver = AppContext.get().getContentResolver();

            try {
                String prefix = CachePathHelper.getCacheDir(params.getUserId());
                // An empty directory means there is no usable cache location, so the call fails
                // before the provider is touched.
                if(TextUtils.isEmpty(prefix)){
                    ResponseInfo result = ResponseInfo.fromException(new Exception("cache path unavailable"));
                    res.setHeader(result);
                    return res;
                }
                String filename = prefix + FileUtil.getFileName(params.getFilePath());
                cacheFilePath = FileUtil.resolveUniqueFile(null, filename).getAbsolutePath();
                ContentValues values = new ContentValues();
                values.put("cache_path", cacheFilePath);
                contentResolver.update(fileInfo.getUri(), values, null, null);

                cursor = contentResolver.query(this.fileInfo.getUri(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(contentResolver, cursor);
                    reader.fillSyncInfo(fileInfo);
                    params.setCachePath(cacheFilePath);
                }

            } catch (IOException e) {
                e.printStackTrace();
                res.setHeader(ResponseInfo.fromException(e));
                return res;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        cacheFile = new File(cacheFilePath);
        encodedKey = CryptoUtil.deriveKeyFromSeed(fileInfo.getToken().getBytes(
                Charset.defaultCharset()));
        this.totalSize = params.getFileSize();

        // Three retries per full 50 MiB, never fewer than three: for 120 MiB the integer division
        // gives 2, so maxRetries is 6, and a 10 MiB file gets 3.
        this.maxRetries = (int) Math.max(3, ((totalSize / (50 * 1024 * 1024)) * 3));

        counter = new TransferCounter();

        String jsonString = this.fileInfo.getRecord();
        long offset = 0L;

        // A saved record holds the offset already written; the row is re-read first so the
        // freshest record is parsed.
        if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
            // reload record
            Cursor cursor = null;
            ContentResolver contentResolver = null;

            contentResolver = AppContext.get().getContentResolver();

            cursor = contentResolver.query(this.fileInfo.getUri(), null, null, null, null);
            SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(contentResolver, cursor);
            if (cursor != null && cursor.moveToFirst()) {
                reader.fillSyncInfo(this.fileInfo);
                jsonString = this.fileInfo.getRecord();
            }
            if (cursor != null) {
                cursor.close();
            }

            LogHelper.printValue("recoveryFromRecord:", jsonString, "CloudDiskLargeFileDownloader");

            JSONObject json;
            try {
                json = new JSONObject(jsonString);
                offset = json.optLong("offset", 0);
                long modify = json.optLong("modify_time", 0);

                // The offset is kept only if the cache file exists, is at most 1 MiB longer than
                // the offset and was last modified no more than 40 s after the recorded
                // modify_time; otherwise the download restarts at 0. Example: offset 3 MiB with a
                // 5 MiB cache file fails the length test, and the file is deleted.
                if (offset != 0 && !cacheFile.exists()) {
                    LogUtil2.debug("CloudDiskLargeFileDownloader", "CacheFile.exists() not exist");
                    offset = 0;
                } else if (offset != 0 && (cacheFile.length() - offset > 1024 * 1024
                        || cacheFile.lastModified() - modify > 40000)) {
                    LogUtil2.debug("CloudDiskLargeFileDownloader", "can not recovery :" + (cacheFile.length() - offset)
                            + " (mCacheFile.lastModified() - modify):" + (cacheFile.lastModified() - modify));
                    cacheFile.delete();
                    offset = 0;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed record falls back to a full download from offset 0.
                offset = 0;
            }
        } else {
            LogUtil2.debug("CloudDiskLargeFileDownloader", "recovery record is null");
        }

        try {
            // The parent folder may have been removed since the path was stored; if it cannot be
            // created, the download fails with FileNotFoundException.
            if(!FileUtil.mkdirsSafe(cacheFile.getParent())){
                ResponseInfo d = ResponseInfo.fromException(new FileNotFoundException("Cache folder or file deleted by user."));
                res = new SyncPayload(d, null);
                return res;
            }
            // "rwd" makes every write to the file content reach storage synchronously, so an
            // offset saved after a write describes bytes already on disk.
            cacheAccess = new RandomAccessFile(cacheFile, "rwd");
        } catch (IOException e) {
            e.printStackTrace();
            ResponseInfo result = ResponseInfo.fromException(e);
            res = new SyncPayload(result, null);
            CloudUtils2.closeQuietly(cacheAccess);
            return res;
        }

        // The host is resolved once per call and reused for every chunk; a retry after an
        // invalid-host result asks for a fresh one.
        String prehost = PreProcessManager.getHost(fileInfo.getModule(), false, null);

        while (true) {
            // The chunk length is the remaining byte count capped at 1 MiB: with totalSize 2.5 MiB
            // and offset 2 MiB it is 0.5 MiB.
            long chunk = totalSize - offset;

            if (chunk >= 1024 * 1024) {
                chunk = 1024 * 1024;
            }
            int fileSize = (int) chunk;

            // A zero-length chunk means offset already equals totalSize, as when a resumed record
            // points at the end. A cache file of the full size is accepted as a 200 result; any
            // other length restarts from byte 0.
            if (fileSize == 0) {
                if (cacheFile.length() == totalSize) {
                    res.setHeader(new ResponseInfo(null, null, 200, "", "", "", -1, 0, 0, null));
                    CloudUtils2.closeQuietly(cacheAccess);
                    return res;
                } else {
                    offset = 0;
                    chunk = totalSize - offset;

                    if (chunk >= 1024 * 1024) {
                        chunk = 1024 * 1024;
                    }
                    fileSize = (int) chunk;
                }
            }

            // Cancellation is checked before each chunk request, and the same checker is handed to
            // the request; a cancel yields status -12 with PriorityCancel.
            boolean canceled = (cancelCheck != null && cancelCheck.isCancelled());

            if (canceled) {
                ResponseInfo result = new ResponseInfo(null, new ParamMap(), -12, "", "", "", -1, 0, 0, "PriorityCancel");
                res = new SyncPayload(result, null);
                break;
            }

            UploadProgressListener listener = new UploadProgressListener(this, offset, params, fileInfo);

            params.getUserId();
            final String fileID = this.fileInfo.getFileId();

            // The request URL is the host, then /v4/get/, then the file ID passed through
            // encodeBase64Wrapped.
            String path = CloudUtils3.encodeBase64Wrapped(fileID);
            StringBuffer url = new StringBuffer();
            url.append(prehost);
            url.append("/v4/get/");
            url.append(path);

            long thisLength = fileSize;

            long rangeFrom = offset;
            final long rangeTo = offset + thisLength;

            ParamMap map = new ParamMap();

            // HTTP ranges are inclusive, so the exclusive rangeTo is reduced by one: offset 0 with
            // 1 MiB gives bytes=0-1048575. The chunk-size header is always 1 MiB, also for a
            // shorter final chunk.
            String rangeStr = "bytes=" + rangeFrom + "-" + (rangeTo - 1) ;
            map.put("Range", rangeStr);
            map.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(encodedKey));
            map.put("ocloud-chunk-size", 1024 * 1024 + "");
            if (extraHeaders != null) {
                map.merge(extraHeaders);
            }

            CloudDiskSyncClient.Extras mediatype = null;
            String userAgent = UserAgent.getInstance().userAgent;
            res = this.requester.request(mediatype, url.toString(), map, userAgent, listener, this.cancelCheck);

            final byte[] buffer = res.getBody();
            ResponseInfo result = res.getHeader();

            boolean crcCheck = false;

            if (result.isSuccess()) {
                // Any successful response clears the -9 streak and counts its bytes as completed
                // before the body is verified.
                mismatchCount = 0;
                counter.addCompletedBytes(thisLength);
                if (buffer != null && buffer.length >= 0) {
                    try {
                        // The body's CRC32 as a decimal string must equal the crc32 response
                        // header, with status 200 and no error; a missing header throws and counts
                        // as a mismatch.
                        String crc32 = (String) result.headers.get("crc32");
                        long crc = CloudUtils3.crc32Range(buffer, 0, buffer.length);
                        crcCheck = result.statusCode == 200 && result.error == null && crc32.equals(crc + "");
                    } catch (Exception ee) {
                        crcCheck = false;
                    }
                } else {
                    crcCheck = false;
                }

                // A CRC mismatch becomes status -15 and leaves the loop, so the retry logic below
                // can fetch again from the last saved offset.
                if (!crcCheck) {
                    Exception e = new Exception("crc error");
                    res.setHeader(new ResponseInfo(null, new ParamMap(), -15, "", "", "", -1, 0, 0, e.toString()));
                    break;
                } else {
                    try {
                        // If the cache file vanished mid-download, the record is cleared so the
                        // next attempt starts over instead of resuming into a missing file.
                        if (cacheFile.exists()) {
                            cacheAccess.seek(offset);
                            // write copies fileSize bytes of the body at offset; a shorter body
                            // makes write throw, and the catch below turns that into an error
                            // result.
                            cacheAccess.write(buffer, 0, fileSize);
                            // On the last chunk the record is cleared and the result reported,
                            // then the cache file length is compared with the expected size; a
                            // mismatch replaces the result with sizeError and deletes the cache
                            // file.
                            if (rangeTo == this.totalSize) {
                                clearRecord();
                                reportResult(res);

                                long length = new File(params.getCachePath()).length();
                                if (this.syncParams.getFileSize() != length) {
                                    LogUtil2.error("CloudDiskLargeFileDownloader", "download file size error: localLength:"
                                            + length + "  remote length:" + this.syncParams.getFileSize());
                                    res.setHeader(ResponseInfo.sizeError());
                                    SyncFileUtils.deleteFile(params.getCachePath());
                                }

                                // With ismove, the finished cache file is also copied to a target
                                // resolved from the remote file path; a missing cache file or an
                                // unresolvable target becomes a cache path unavailable error and
                                // deletes the cache file.
                                if (ismove) {
                                    File file = new File(this.syncParams.getCachePath());
                                    LogUtil2.debug("CloudDiskLargeFileDownloader", "download isShare file :filePath"
                                            + this.syncParams.getFilePath() + ",cachePath = " + this.syncParams.getCachePath());
                                    if (file.exists()) {
                                        LogUtil2.debug("CloudDiskLargeFileDownloader", "download isShare file exists");
                                        File shareFile;
                                        try {
                                            shareFile = FileUtil.resolveUniqueFile(null, this.syncParams.getFilePath());
                                        } catch (IOException ioe) {
                                            LogUtil2.debug("CloudDiskLargeFileDownloader", "download share file exists IOException");
                                            shareFile = null;
                                        }
                                        if (shareFile != null) {
                                            LogUtil2.debug("CloudDiskLargeFileDownloader", "download share file exists df != null");
                                            FileUtil.copyFile(file, shareFile);
                                        } else {
                                            res.setHeader(ResponseInfo.fromException(new Exception("cache path unavailable")));
                                            SyncFileUtils.deleteFile(params.getCachePath());
                                        }
                                    } else {
                                        res.setHeader(ResponseInfo.fromException(new Exception("cache path unavailable")));
                                        SyncFileUtils.deleteFile(params.getCachePath());
                                    }
                                }

                                CloudUtils2.closeQuietly(cacheAccess);
                                return res;
                            }

                            // The offset is saved only after its chunk is written, so a resume
                            // never skips unwritten bytes.
                            saveRecord(rangeTo, encodedKey);
                            offset = rangeTo;
                        } else {
                            clearRecord();
                            Exception e = new FileNotFoundException("file not found");
                            res.setHeader(ResponseInfo.fromException(e));
                            break;
                        }
                    } catch (Exception e) {
                        res.setHeader(ResponseInfo.fromException(e));
                        LogUtil2.warning("CloudDiskLargeFileDownloader", "block exception break");
                        break;
                    }
                }
            } else {
                // A failed request counts its bytes as pending and ends the loop; the retry
                // decision below uses its status.
                this.counter.addPendingBytes(thisLength);
                break;
            }
        }

        // Reached only through break, so each failed or cancelled attempt is reported once before
        // any retry.
        reportResult(res);
        CloudUtils2.closeQuietly(cacheAccess);

        ResponseInfo result = res.getHeader();

        boolean bFailed = !result.isSuccess();

        // Retries while under maxRetries; status -9 retries past that limit until mismatchCount
        // exceeds 3, so four -9 results in a row without a successful chunk end the attempts.
        if (bFailed && (retryCount < maxRetries || result.statusCode == -9)) {
            if (result.statusCode == -9) {
                mismatchCount++;
            }
            if (mismatchCount > 3) {
                LogUtil2.warning("CloudDiskLargeFileDownloader", "continue 3 time not match sync condiction, download return");
                return res;
            } else {
                int retryCountDB = retryCount + 1;

                Cursor cursor = null;
                ContentResolver contentResolver = null;

                contentResolver = AppContext.get().getContentResolver();

                try{
                    // The row is re-read so the next call sees the record stored by saveRecord and
                    // resumes from that offset.
                    cursor = contentResolver.query(this.fileInfo.getUri(), null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(contentResolver, cursor);
                        reader.fillSyncInfo(this.fileInfo);
                    }
                }finally {
                    if(cursor!=null){
                        cursor.close();
                    }
                }

                try {
                    // Two-second pause between attempts; an interrupt restores the flag and
                    // returns the failed result without retrying.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return res;
                }

                LogUtil2.error("CloudDiskLargeFileDownloader", "largerfileDownloader retry:"+retryCountDB + this.fileInfo.getFilePath() + " httpcode:" + result.serverCode + " mStatuseCode:" + result.statusCode);
                // A result that needs a public key update stores the publicKey header through
                // storeIfSameLength; an invalid host clears the record and asks for a new host,
                // passing the old one.
                boolean isServerErr = result.needsPublicKeyUpdate();
                if (isServerErr) {
                    String publicKey = (String) result.headers.get("publicKey");
                    CryptoUtil.storeIfSameLength(AppContext.get(), publicKey);
                } else if (result.isHostInvalid()) {
                    clearRecord();
                    PreProcessManager.getHost(fileInfo.getModule(), true, prehost);
                }

                // The recursive call runs on the same instance: fields are reassigned on entry
                // except mismatchCount, and its payload becomes this call's result.
                res = download(retryCountDB, requester, params, fileInfo, cancelCheck, extraHeaders, ismove);
            }
        }

        return res;
    }

    /**
     * Stores the resume record as JSON in the row's record column: the offset, the cache file's
     * current lastModified (which download later compares against) and the key. An offset of 0
     * saves nothing, since there is nothing to resume.
     */
    final void saveRecord(long offset, String secretKey) {
        if (offset == 0) {
            return;
        }

        String data = String.format(java.util.Locale.ENGLISH, "{\"offset\":%d, \"modify_time\":%d,\"secret_key\":\"%s\"}",
                offset, cacheFile.lastModified(), secretKey);
        LogUtil2.debug("CloudDiskLargeFileDownloader", "record:" + this.fileInfo + " offset:" + offset);
        ContentValues values = new ContentValues();
        values.put("record", data);
        ContentResolver contentResolver = AppContext.get().getContentResolver();
        contentResolver.update(this.fileInfo.getUri(), values, null, null);
    }


    /**
     * Writes the literal string null rather than emptying the column; download treats that string
     * the same as an empty record.
     */
    private void clearRecord() {
        ContentValues values = new ContentValues();
        values.put("record", "null");
        ContentResolver contentResolver = AppContext.get().getContentResolver();
        contentResolver.update(this.fileInfo.getUri(), values, null, null);
    }

    /**
     * Adds one SyncRecord per attempt to RecordManager, with a success or fail count taken from
     * the payload header (a missing payload or header counts as a failure), plus the counter's
     * byte totals and the total size.
     */
    private void reportResult(SyncPayload result) {
        SyncRecord record = new SyncRecord();
        record.module =  syncParams.getUserId();
        record.syncType = 21;
        record.filePath =  syncParams.getFilePath();
        record.syncDate = String.valueOf(System.currentTimeMillis());
        if (result != null && result.getHeader() != null) {
            if (result.getHeader().isSuccess()) {
                record.successCount = 1;
            } else {
                record.failCount = 1;
            }
        } else {
            record.failCount = 1;
        }
        record.pendingBytes = counter.getPendingBytes();
        record.completedBytes = counter.getCompletedBytes();
        record.syncType = syncParams.getSyncType();
        record.syncSize = totalSize;
        RecordManager.getInstance().addRecord(record);
    }
}
