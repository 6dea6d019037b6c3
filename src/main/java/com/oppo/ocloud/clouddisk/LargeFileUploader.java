/*
 * Uploads one large file to a remote host in 4 MiB blocks, each sent as encrypted chunks of up to
 * 512 KiB, and keeps enough progress in the sync row to resume later. upload() opens the source (a
 * content URI through a FileChannel, or a path through a RandomAccessFile), derives the chunk key,
 * picks a protocol mode, restores any saved progress, runs uploadBlocks, logs a SyncRecord, closes
 * the source and may call itself again to retry. uploadBlocks creates each block with mkblk and
 * appends chunks with bput. It then finishes in one of two ways: in multipart mode, after an
 * initupload, it posts uploadpart per block and then uploadcomplete; otherwise it sends a single
 * mkfile carrying every block context. The offset, contexts, host, uploadId, key and secretKey
 * fields are shared between these steps, saveRecord and recoverFromRecord.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.coloros.cloud.AppComponentImpl;
import com.coloros.cloud.CloudApplication;
import com.coloros.cloud.util.CloudUtils2;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;
import com.oppo.ocloud.clouddisk.CachePathHelper;

import text.LogHelper;

import app.upload.crypto.AppContext;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.response.UploadCancelChecker;
import app.upload.response.UserAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分块上传大文件
 */
public class LargeFileUploader implements Uploader {
    private static final String TAG = "CloudDiskLargeFileUploader";

    private String filePath;
    /**
     * Key used to encrypt every chunk and RSA-encrypted into the ocloud-encode-num header.
     * upload() derives it from the sync token, but recoverFromRecord replaces it with the record's
     * secret_key, so chunks sent after a resume use the key stored with the earlier ones.
     */
    private String secretKey;
    private CloudDiskSyncClient mClient;
    private ParamMap mParams;
    /**
     * Byte length of the source. It is taken from the params, then replaced by the descriptor's
     * stat size for URI sources; every block, chunk and completion calculation and the record's
     * size check depend on it.
     */
    long fileSize;
    /**
     * Last-modified time of a path source, saved into the record; not set for URI sources.
     */
    private long modifyTime;


    StreamSyncFileParams fileParams;
    private SyncInfo mSyncInfo;
    /**
     * Multipart object key and upload id, filled from the initupload response or a recovered
     * record, and sent in every uploadpart and uploadcomplete body.
     */
    private String key = "";
    private String uploadId = "";
    /**
     * One 524288-byte buffer reused for every read; on the descriptor path byteBuffer wraps this
     * same array, so a FileChannel read fills it directly.
     */
    private byte[] buffer;
    /**
     * One context string per 4 MiB block. calculateContext overwrites a block's slot after each
     * accepted chunk, so it holds the latest context for that block; uploadpart, bput, mkfile and
     * saveRecord read from here.
     */
    private String[] contexts;
    /**
     * Prefix for every request path; may be replaced by a recovered record's host or re-queried
     * after a host-invalid response.
     */
    private String host;
    /**
     * Readers for the two source kinds: a path source uses randomAccessFile, a URI source uses
     * fileChannel over fileInputStream. uploadBlocks chooses the reader by whether fileChannel is
     * non-null.
     */
    private RandomAccessFile randomAccessFile;
    FileChannel fileChannel;
    private ByteBuffer byteBuffer;
    FileInputStream fileInputStream;
    /**
     * Together these pick the protocol. Both true is multipart mode (initupload, uploadpart,
     * uploadcomplete); otherwise the upload ends with mkfile, using /v2 paths when only isBigFile
     * holds and /v1 for files under 16 MiB.
     */
    private boolean isBigFile = true;
    private boolean isSupportedManufacturer = true;
    private String module;

    private String imageDirection;
    /**
     * Sent as the OCLOUD-MIME-TYPE header and, Base64-encoded, inside the mkfile path.
     */
    private String mimeType = "text/plain";
    FileDescriptor mFileDescriptor = null;
    ParcelFileDescriptor parcelFd = null;
    private File file;

    boolean skipFlag = false;

    long startOffset = 0;

    private app.upload.response.UploadCancelChecker cancelChecker = null;
    /**
     * Set per call in upload() from the file size. retryCount counts status -9 results across the
     * recursive retries and is reset to 0 whenever uploadBlocks reaches a finishing step without a
     * failed result.
     */
    private int maxRetries = 3;
    private int retryCount = 0;

    /**
     * Adds each chunk's size to completed or pending bytes as it succeeds or fails; upload()
     * copies the totals into the SyncRecord.
     */
    private TransferCounter counter;
    /** When progress was last posted, and whether the 50% post is done (see ProgressListener). */
    long lastProgressTime = 0;
    boolean passedHalf = false;

    /**
     * 每个上传数据块的大小（4194304 字节）
     */
    private long blockSize() {
        // The single block size behind every block index, alignment check and contexts slot.
        CachePathHelper.getInstance();
        return 4194304L;
    }

    /**
     * 返回以 startOffset 结束的数据块序号（从 1 开始），startOffset 为 0 时返回 1
     */
    private int countBlocks(long startOffset) {
        // At a block boundary this is the block just finished. Example: 4194304 gives (4194303 /
        // 4194304) + 1 = 1, 4194305 gives 2, and 10485760 gives 3.
        return (startOffset == 0) ? 1 : (int) ((startOffset - 1) / blockSize() + 1);
    }


    /**
     * 计算从 startOffset 开始本次读取的长度，最大 524288 字节，不足时返回文件剩余大小
     */
    private long chunkLength(long startOffset) {
        // Example: with fileSize 10485760 and startOffset 10223616 the remainder is 262144, so the
        // last chunk is 262144 bytes instead of 524288.
        long rem = fileSize - startOffset;
        return rem < 524288 ? rem : 524288;
    }

    /**
     * Persists resume state into the row's record column: size, the given offset, modify time,
     * key, host, contexts, upload id and object key. recoverFromRecord reads the same field names
     * back, so the two must stay in step. Nothing is written when the key, host or joined contexts
     * are empty, which leaves any earlier record in place.
     */
    private void saveRecord(long offset) {
        String contextsStr = StringUtil.jsonJoin(contexts);
        if (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(host) || TextUtils.isEmpty(contextsStr)) {
            LogUtil2.error(TAG, "record() failed. mSecretKey = "
                    + (TextUtils.isEmpty(secretKey) ? secretKey : "***") + ", mHost = "
                    + host + ", contexts = " + contextsStr + ", mUploadId = "
                    + uploadId + ", mKey = " + key);
            return;
        }

        try {
            // The joined contexts go between the brackets of the contexts array, and
            // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
            String record = String.format(Locale.ENGLISH, "{\"size\":%d,\"offset\":%d, " +
                            "\"modify_time\":%d, \"secret_key\":\"%s\", \"host\":\"%s\", " +
                            "\"contexts\":[%s],\"upload_id\":\"%s\", \"key\":\"%s\"}",
                    fileSize, offset, modifyTime, secretKey, host, contextsStr, uploadId, key);
            ContentValues values = new ContentValues();
            values.put("record", record);
            // Write failures are only logged, so a failed save means a later resume starts from
            // the previous record or from zero.
            AppContext.get().getContentResolver().update(mSyncInfo.getUri(), values, null, null);
        } catch (Exception e) {
            LogHelper.logException(e, new StringBuilder("record() failed. e = "), TAG);
        }
    }

    /**
     * Runs one upload attempt and, on a retryable result, sleeps 2 seconds and calls itself with
     * retryTime + 1, so each retry reopens the source and resumes from whatever record was saved.
     * The bucket must be known first; if it is still empty after refreshing hosts, a general error
     * returns before any I/O.
     */
    @SuppressWarnings("WeakerAccess")
    public SyncPayload upload(CloudDiskSyncClient client, StreamSyncFileParams params, SyncInfo info,
                              UploadTask.Callback callback, int retryTime) {
        LogUtil2.debug(TAG, "upload large file");
        module = info.getModule();
        this.fileParams = params;
        mClient = client;
        mSyncInfo = info;
        // The same cancel checker is handed to every network call made during this attempt.
        cancelChecker = new CancelCheck(this, info);
        if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {
            PreProcessManager.refreshHosts(module);
            if (TextUtils.isEmpty(CloudSettings.getBucket(CloudApplication.appContext))) {
                LogUtil2.error(TAG, "fatal error upload can not find bucket");
                ResponseInfo result = ResponseInfo.generalError();
                SyncPayload syncPayload = new SyncPayload();
                syncPayload.setResult(result);
                return syncPayload;
            }
        }

        host = PreProcessManager.getHost(info.getModule(), false, null);
        fileSize = fileParams.getFileSize();
        // Retries scale with size, three per full 50 MiB with a floor of 3: 200 MiB gives 4 * 3 =
        // 12, 120 MiB gives 2 * 3 = 6, and anything under 100 MiB gives 3.
        maxRetries = (int) Math.max(3, (fileSize / (1024 * 1024 * 50)) * 3);
        filePath = fileParams.getFilePath();
        secretKey = CryptoUtil.deriveKeyFromSeed(mSyncInfo.getToken().getBytes(Charset.defaultCharset()));
        // A null URI means a path source read by RandomAccessFile; otherwise the URI is opened
        // read-only as a descriptor.
        if (fileParams.getFileUri() == null) {
            file = new File(filePath);
            LogUtil2.debug(TAG, " upload large file from filePath");
        } else {
            Uri fileUri = fileParams.getFileUri();
            ContentResolver resolver = AppComponentImpl.getInstance().getContext().getContentResolver();
            FileDescriptor fd = null;
            try {
                parcelFd = resolver.openFileDescriptor(fileUri, "r");
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
                // If the URI can no longer be opened, the record is cleared so a later attempt
                // starts from zero.
                clearRecord();
                ResponseInfo downloadResult = ResponseInfo.fromException(new FileNotFoundException("file not exist"));
                SyncPayload syncPayload = new SyncPayload(downloadResult, null);
                syncPayload.setResult(downloadResult);
                return syncPayload;
            }
            if (parcelFd != null) {
                fileSize = parcelFd.getStatSize();
                fd = parcelFd.getFileDescriptor();
                mFileDescriptor = fd;
            }
            LogUtil2.debug(TAG, " upload large file from fileUri");

        }
        if (mFileDescriptor == null) {
            LogUtil2.debug(TAG, " upload large fileDescriptor is null");
        }
        if (file == null) {
            LogUtil2.debug(TAG, " upload large file is null");
        }

        // Files of 16777216 bytes or more count as big; a 16777215-byte file does not.
        isBigFile = fileSize >= 16 * 1024 * 1024 ? true : false;
        int manufacturecode = CloudSettings.getManufacturer(AppContext.get().getApplicationContext());
        // Only manufacturer codes 50 through 99 inclusive enable multipart mode for big files.
        isSupportedManufacturer = (manufacturecode >= 50 && manufacturecode <= 99) ? true : false;

        // Only one reader is set up: a FileChannel when a descriptor exists, else a
        // RandomAccessFile, with modifyTime taken from the path's last-modified time.
        if (mFileDescriptor != null) {
            fileInputStream = new FileInputStream(mFileDescriptor);
            fileChannel = fileInputStream.getChannel();
        } else {
            if (file != null) {
                try {
                    randomAccessFile = new RandomAccessFile(file, "r");
                } catch (FileNotFoundException e) {
                    LogUtil2.error(TAG, "LargeFileUploader FileNotFoundException : " + e);
                    CloudUtils2.closeQuietly(randomAccessFile);
                    return new SyncPayload(ResponseInfo.fromException(e), null);
                }
                modifyTime = file.lastModified();
            }
        }
        buffer = new byte[524288];
        if (mFileDescriptor != null) {
            byteBuffer = ByteBuffer.wrap(buffer);
        }
        // Ceiling division gives one context slot per block: a 10485760-byte file gives (10485760
        // + 4194303) / 4194304 = 3 slots, an exact 8388608-byte file gives 2, and an empty file
        // gives 0.
        long count = (fileSize + blockSize() - 1) / blockSize();
        LogUtil2.debug(TAG, "count =" + count
                + "mSize = " + fileSize);
        contexts = new String[(int) count];
        // Shared headers for mkblk, bput and mkfile; the per-chunk crc32 and key headers are put
        // into this same map before each send, overwriting the previous chunk's values.
        mParams = new ParamMap();
        mParams.put("OCLOUD-MD5", fileParams.getMd5());
        if (fileParams.getCategory().equals("album")) {
            mParams.put("OCLOUD-IMAGE-DIRECTION", imageDirection);
            mParams.put("OCLOUD-MIME-TYPE", mimeType);
        }
        mParams.put("module", module);
        // Restores offset, contexts, ids, host and key from the row; 0 means start over.
        long startOffset = recoverFromRecord(mSyncInfo.getRecord());
        counter = new TransferCounter();
        SyncPayload syncpayload = null;
        // Multipart mode starting from zero must first call initupload to obtain uploadId and key;
        // a resumed multipart upload reuses the recovered ones and goes straight to uploadBlocks.
        if (isBigFile && isSupportedManufacturer && startOffset == 0) {
            String url = buildUrl(module, host, "/v2/initupload");
            JSONObject body = new JSONObject();
            try {
                body.put("method", "init");
                body.put("module", module);
            } catch (JSONException e) {
                LogHelper.logWithException("initUpload JSONException ", e, TAG);
            }
            ParamMap paramMap = new ParamMap();
            paramMap.put("OCLOUD-MD5", fileParams.getMd5());
            if (fileParams.getCategory().equals("album")) {
                paramMap.put("OCLOUD-IMAGE-DIRECTION", imageDirection);
                paramMap.put("OCLOUD-MIME-TYPE", mimeType);
            }
            paramMap.put("module", module);
            // Init uses its own header map, without the crc32 and key headers that mParams carries
            // later.
            syncpayload = mClient.postJson(url, paramMap, UserAgent.getInstance().userAgent, body, cancelChecker);
            ResponseInfo initResult = syncpayload.getResult();
            if (initResult.isSuccess()) {
                LogUtil2.debug(TAG, "initUpload completed");
                JSONObject jsonObj = initResult.body;
                if (jsonObj != null) {
                    uploadId = jsonObj.optString("uploadId");
                    key = initResult.body.optString("key");
                    if (TextUtils.isEmpty(uploadId) || TextUtils.isEmpty(key)) {
                        LogUtil2.error(TAG, "Null uploadId or key from server");
                        syncpayload.setResult(ResponseInfo.generalError());
                    } else {
                        // recoverFromRecord(null) returns 0 at once, so the blocks start from
                        // offset zero.
                        syncpayload = uploadBlocks(recoverFromRecord(null), fileSize);
                    }
                } else {
                    LogUtil2.error(TAG, "Null info.body from server");
                    syncpayload.setResult(ResponseInfo.generalError());
                }
            } else {
                // A failed init is handled here and then left to the retry logic below. A new
                // public key from the response headers is stored, or, for an invalid host, the
                // record is cleared and the host re-queried.
                if (initResult.needsPublicKeyUpdate()) {
                    String providerPublicKey = (String) initResult.headers.get("publicKey");
                    CryptoUtil.storeIfSameLength(AppContext.get(), providerPublicKey);
                } else if (initResult.isHostInvalid()) {
                    clearRecord();
                    PreProcessManager.getHost(mSyncInfo.getModule(), true, host);
                }
            }
        } else {
            syncpayload = uploadBlocks(startOffset, fileSize);
        }

        // A null payload becomes a status -14 response and returns without retrying.
        if (syncpayload == null) {
            CloudUtils2.closeQuietly(randomAccessFile);
            ResponseInfo notFileInfo = new ResponseInfo(null, new ParamMap(), -14,
                    "", "", "", -1, 0.0, 0L, "init() or upload() failed.");
            return new SyncPayload(notFileInfo, null);
        }
        // One SyncRecord per attempt logs success or failure, the byte counts from counter and the
        // file size.
        SyncRecord record = new SyncRecord();
        record.module = fileParams.getCategory();
        record.syncType = 1;
        record.filePath = fileParams.getFilePath();
        record.syncDate = String.valueOf(System.currentTimeMillis());
        if (syncpayload.getResult() != null && syncpayload.getResult().isSuccess()) {
            record.successCount = 1;
        } else {
            record.failCount = 1;
        }

        record.pendingBytes = counter.getPendingBytes();
        record.completedBytes = counter.getCompletedBytes();
        record.md5 = fileParams.getMd5();
        record.syncSize = fileSize;

        RecordManager.getInstance().addRecord(record);

        // Source handles are closed before any retry, because the recursive call opens them again.
        if (byteBuffer != null) {
            byteBuffer.clear();
        }
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileChannel != null) {
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (parcelFd != null) {
            try {
                parcelFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            parcelFd = null;
        }
        CloudUtils2.closeQuietly(randomAccessFile);

        ResponseInfo result = syncpayload.getResult();
        boolean needRetry = false;
        // Retry on a retryable result, on status -16, or when the server handed out a new public key.
        if (result.isRetryable() || result.statusCode == -16 || result.needsPublicKeyUpdate()) {
            needRetry = true;
        }

        // Status -9 retries regardless of maxRetries. Its own cap is retryCount: the fourth -9
        // result without a successful finish in between returns. Status -16 also wipes the record
        // so the next attempt starts from zero.
        if (needRetry && (retryTime < maxRetries || result.statusCode == -9)) {
            if (result.statusCode == -16) {
                clearRecord();
            }

            if (result.statusCode == -9) {
                retryCount++;
            }
            if (retryCount > 3) {
                LogUtil2.warning(TAG, "continue 3 time not match sync condiction, upload return");
                return syncpayload;
            }
            int nextRetryTime = retryTime + 1;

            ContentResolver cr = AppContext.get().getContentResolver();
            Cursor cursor = null;
            try {
                // The sync row is read again so mSyncInfo carries the record saved during this
                // attempt, which the next call resumes from.
                cursor = cr.query(mSyncInfo.getUri(), null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        SyncInfo.SyncInfoReader reder = new SyncInfo.SyncInfoReader(cr, cursor);
                        reder.fillSyncInfo(mSyncInfo);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            try {
                // Waits 2 seconds before retrying; an interrupt restores the thread's interrupt
                // flag and returns the current result instead.
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return syncpayload;
            }
            LogUtil2.error(TAG, "largefileuploader retried:" + nextRetryTime + " "
                    + filePath + " httpcode:" + result.serverCode + " mStatuseCode:" + result.statusCode);

            // A host-invalid result clears the record and takes a newly queried host; a public-key
            // result stores the key from the headers before the next attempt.
            if (result.isHostInvalid()) {
                clearRecord();
                host = PreProcessManager.getHost(mSyncInfo.getModule(), true, host);
            } else if (result.needsPublicKeyUpdate()) {
                String providerPublicKey = (String) result.headers.get("publicKey");
                CryptoUtil.storeIfSameLength(AppContext.get(), providerPublicKey);
            }

            // The recursive call's result replaces this one, so the caller sees only the last
            // attempt.
            syncpayload = upload(mClient, fileParams, mSyncInfo, callback, nextRetryTime);
        }

        return syncpayload;
    }

    /**
     * Sends one chunk or the mkfile body through the client with a ProgressListener built from
     * this uploader and the data's starting offset.
     */
    private SyncPayload uploadBlock(String url, byte[] data, int bufferSize, long startOffset) {
        ProgressListener progress = new ProgressListener(this, startOffset);
        return mClient.uploadBytes(url, data, bufferSize, mParams, UserAgent.getInstance().userAgent, progress, cancelChecker);
    }

    /**
     * Reads the server's ctx for the chunk just sent and stores it in the slot of the block
     * containing startOffset. A missing ctx or crc32 field, bad JSON or an empty or "null" ctx
     * turns the result into a failure, so the caller stops at that chunk.
     */
    private SyncPayload calculateContext(SyncPayload syncpayload, long startOffset) {
        ResponseInfo downloadResult = syncpayload.getResult();
        String ctx = null;
        try {
            JSONObject json = downloadResult.body;
            if (json != null) {
                // getString throws when ctx is absent, which lands in the catch as a parse
                // failure.
                ctx = json.getString("ctx");
                // 仅校验 crc32 字段存在
                json.getLong("crc32");
            } else {
                LogUtil2.error(TAG, "--->info.mBody is empty.");
                syncpayload.setResult(ResponseInfo.fromMessage("info.mBody is empty"));
            }
        } catch (Exception e) {
            LogUtil2.error(TAG, "--->context parse failure , " + e.toString());
            syncpayload.setResult(ResponseInfo.fromMessage("context parse failure"));
            return syncpayload;
        }
        // A null body leaves ctx null, so that case ends here as invalidContext, replacing the
        // message set above.
        if (TextUtils.isEmpty(ctx) || "null".equals(ctx)) {
            LogUtil2.error(TAG, "--->calculateContext context is null , " + ctx);
            syncpayload.setResult(ResponseInfo.fromErrorCode("invalidContext"));
            return syncpayload;
        } else {
            // Example: startOffset 4718592 maps to slot 4718592 / 4194304 = 1, the second block.
            contexts[(int) (startOffset / blockSize())] = ctx;
        }
        return syncpayload;
    }

    /**
     * 从 startOffset 开始逐块上传，直到 endOffset
     */
    private SyncPayload uploadBlocks(long startOffset, long endOffset) {
        // Each outer iteration handles one block. An aligned start begins the block with mkblk and
        // its first chunk. The inner loop then sends bput chunks until the next block boundary or
        // the end, where multipart mode also posts uploadpart. After the loop the multipart upload
        // is completed or, in the other modes, mkfile joins the contexts.
        SyncPayload syncPayload = null;
        // Ends when startOffset reaches endOffset exactly; a failed block breaks out early with
        // startOffset still where that iteration began.
        while (startOffset != endOffset) {
            // chunkSize is the first chunk's length; blockNum is the full block length, or the
            // shorter tail, and is sent as the mkblk path argument.
            int chunkSize = (int) chunkLength(startOffset);
            int blockNum = (int) blockLength(startOffset);
            syncPayload = new SyncPayload();
            long offset;
            // Breaking out of this label skips the rest of the block after a failed mkblk or
            // context.
            block:
            {
                // Only a block-aligned start creates a block; a record resumed in the middle of a
                // block goes straight to bput at startOffset.
                if (startOffset % blockSize() == 0) {
                    String params = "/v1";
                    if (isBigFile && !isSupportedManufacturer) {
                        params = "/v2";
                    }
                    // Example: outside multipart mode, the first block of a 10485760-byte file
                    // uses /v1/mkblk/4194304 and its 2 MiB tail block uses /v1/mkblk/2097152.
                    String path = String.format(Locale.ENGLISH, params + "/mkblk/%d",
                            blockNum);
                    boolean b = true;
                    try {
                        if (fileChannel != null) {
                            // For a URI source that also has a path, the path must still exist; if
                            // it has gone, the record is cleared and the block fails.
                            if (!TextUtils.isEmpty(filePath)) {
                                File fileTest = new File(filePath);
                                if (!fileTest.exists()) {
                                    clearRecord();
                                    b = false;
                                    ResponseInfo downloadResult = ResponseInfo
                                            .fromException(new FileNotFoundException("file not exist"));
                                    syncPayload = new SyncPayload(downloadResult, null);
                                    syncPayload.setResult(downloadResult);
                                }
                            }
                            if (b) {
                                byteBuffer.clear();
                                // The positional read fills byteBuffer from startOffset without
                                // moving the channel position; -1 at end of file becomes a read
                                // error.
                                long readNum = fileChannel.read(byteBuffer, startOffset);
                                if (readNum < 0) {
                                    b = false;
                                    ResponseInfo downloadResult = ResponseInfo
                                            .fromException(new FileNotFoundException("makeBlock file read < 0."));
                                    syncPayload = new SyncPayload(downloadResult, null);
                                    syncPayload.setResult(downloadResult);
                                }
                            }
                        } else {
                            if (!file.exists()) {
                                b = false;
                                clearRecord();
                                ResponseInfo downloadResult = ResponseInfo
                                        .fromException(new FileNotFoundException("file not exist"));
                                syncPayload = new SyncPayload(downloadResult, null);
                                syncPayload.setResult(downloadResult);
                            } else {
                                // Seek file to position startOffset
                                randomAccessFile.seek(startOffset);
                                int readNum = randomAccessFile.read(buffer, 0, chunkSize);
                                if (readNum < 0) {
                                    b = false;
                                    ResponseInfo downloadResult = ResponseInfo
                                            .fromException(new FileNotFoundException("makeBlock file read < 0."));
                                    syncPayload = new SyncPayload(downloadResult, null);
                                    syncPayload.setResult(downloadResult);
                                }
                            }
                        }
                    } catch (IOException ioe) {
                        b = false;
                        ResponseInfo downloadResult = ResponseInfo.fromException(ioe);
                        syncPayload = new SyncPayload(downloadResult, null);
                        syncPayload.setResult(downloadResult);
                    }
                    if (b) {
                        // The whole 524288-byte buffer is encrypted, but only the first chunkSize
                        // bytes of the result are checksummed and sent.
                        byte[] aesBuffer = CryptoUtil.aesEncrypt(secretKey, buffer);
                        long dataCrc = CloudUtils3.crc32Range(aesBuffer, 0, chunkSize);
                        String blockUrl = buildUrl(module, host, path);
                        mParams.put("crc32", dataCrc);
                        mParams.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
                        mParams.put("ocloud-chunk-size", "524288");
                        syncPayload = uploadBlock(blockUrl, aesBuffer, chunkSize, startOffset);
                    }
                    // A failed send counts its bytes as pending and abandons the block; success
                    // counts them as completed.
                    if (!syncPayload.getResult().isSuccess()) {
                        counter.addPendingBytes(chunkSize);
                        break block;
                    } else {
                        counter.addCompletedBytes(chunkSize);
                    }
                    // Even after a successful send, the block fails if the response lacks a usable
                    // context.
                    syncPayload = calculateContext(syncPayload, startOffset);
                    offset = startOffset + chunkSize;
                    if (!syncPayload.getResult().isSuccess()) {
                        break block;
                    }
                } else {
                    // Resuming mid-block: there is no mkblk, and the block's earlier context comes
                    // from the recovered contexts.
                    offset = startOffset;
                }

                /**
                 * 每块中上传剩余chunkSize
                 */
                do {
                    // Position within the current block; 0 means the loop has just crossed into
                    // the next block.
                    long offsetInBlock = offset % blockSize();
                    // The block is finished at a boundary or at the end. Multipart mode then posts
                    // uploadpart; the other modes just leave the loop.
                    if (offsetInBlock == 0 || endOffset == offset) {
                        ResponseInfo result = syncPayload.getResult();
                        if (isBigFile && isSupportedManufacturer && result.isSuccess()) {
                            String url = buildUrl(module, host, "/v2/uploadpart");
                            ParamMap paramMap = new ParamMap();
                            paramMap.put("OCLOUD-MD5", fileParams.getMd5());
                            if (fileParams.getCategory().equals("album")) {
                                paramMap.put("OCLOUD-IMAGE-DIRECTION", imageDirection);
                                paramMap.put("OCLOUD-MIME-TYPE", mimeType);
                            }
                            if (!TextUtils.isEmpty(mimeType)) {
                                mParams.put("OCLOUD-MIME-TYPE", mimeType);
                            }
                            paramMap.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
                            paramMap.put("ocloud-chunk-size", "524288");
                            JSONObject body = new JSONObject();
                            boolean isContinue = true;
                            try {
                                // The part number is the block just finished. Example: at offset
                                // 8388608 partNumber is 2 with ctx from contexts[1]; at the end of
                                // a 10485760-byte file it is 3 with contexts[2].
                                String ctx = contexts[countBlocks(offset) - 1];
                                body.put("key", key);
                                body.put("uploadId", uploadId);
                                body.put("partNumber", countBlocks(offset));
                                body.put("ctx", ctx);
                                if (TextUtils.isEmpty(ctx) || "null".equals(ctx)) {
                                    LogUtil2.error(TAG, "--->uploadPart context is null , " + ctx);
                                    // A missing block context clears the record and fails the
                                    // block without posting.
                                    clearRecord();
                                    isContinue = false;
                                    syncPayload = new SyncPayload(ResponseInfo.fromErrorCode("invalidContext"), null);
                                }
                            } catch (JSONException e) {
                                LogUtil2.error(TAG, "Null JSON key during uploadPart");
                                ResponseInfo.fromMessage(e.getMessage());
                                throw new NullPointerException();
                            }
                            if (isContinue) {
                                syncPayload = mClient.postJson(url, paramMap, UserAgent.getInstance().userAgent, body, cancelChecker);
                            }
                            if (syncPayload.getResult().isSuccess()) {
                                // Multipart progress is saved only here, once per confirmed part,
                                // so a resume restarts at the last confirmed block boundary.
                                saveRecord(offset);
                            }
                        }
                        break;
                    }
                    // The next chunk starts at offset; near the end it shrinks to the remaining
                    // bytes.
                    chunkSize = (int) chunkLength(offset);
                    // The bput path carries the block's latest context plus the chunk's offset
                    // inside the block; offset 5242880 uses slot 1 and in-block offset 1048576.
                    String ctx = contexts[(int) (offset / blockSize())];
                    if (!TextUtils.isEmpty(ctx) && !"null".equals(ctx)) {
                        int key = (int) offsetInBlock;
                        boolean isContinue = true;
                        String params = "/v1";
                        if (isBigFile && !isSupportedManufacturer) {
                            params = "/v2";
                        }
                        String path = String.format(Locale.ENGLISH, params + "/bput/%s/%d", ctx, key);
                        try {
                            if (fileChannel != null) {
                                byteBuffer.clear();
                                // This is the same positional read as for mkblk; the path-source
                                // branch below also checks the file still exists and clears the
                                // record if not.
                                long readNum = fileChannel.read(byteBuffer, offset);
                                if (readNum < 0) {
                                    isContinue = false;
                                    ResponseInfo downloadResult = ResponseInfo
                                            .fromException(new FileNotFoundException("putChunk() file read < 0."));
                                    syncPayload = new SyncPayload(downloadResult, null);
                                }
                            } else {
                                if (randomAccessFile != null) {
                                    if (!file.exists()) {
                                        isContinue = false;
                                        clearRecord();
                                        ResponseInfo downloadResult = ResponseInfo
                                                .fromException(new FileNotFoundException("file not exist343"));
                                        syncPayload = new SyncPayload(downloadResult, null);
                                    } else {
                                        // Seek file to position offset
                                        randomAccessFile.seek(offset);
                                        int readNum = randomAccessFile.read(buffer, 0, chunkSize);
                                        if (readNum < 0) {
                                            isContinue = false;
                                            ResponseInfo downloadResult = ResponseInfo
                                                    .fromException(new FileNotFoundException("putChunk() file read < 0."));
                                            syncPayload = new SyncPayload(downloadResult, null);
                                        }
                                    }
                                }
                            }
                        } catch (IOException ioe) {
                            isContinue = false;
                            ResponseInfo downloadResult = ResponseInfo.fromException(ioe);
                            syncPayload = new SyncPayload(downloadResult, null);
                        }
                        if (isContinue) {
                            byte[] aesBuffer = CryptoUtil.aesEncrypt(secretKey, buffer);
                            long crc32 = CloudUtils3.crc32Range(aesBuffer, 0, chunkSize);
                            String blockUrl = buildUrl(module, host, path);
                            mParams.put("crc32", crc32);
                            mParams.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
                            mParams.put("ocloud-chunk-size", "524288");
                            syncPayload = uploadBlock(blockUrl, aesBuffer, chunkSize, offset);
                        }
                    } else {
                        // Without a context for the current block the chunk cannot be appended, so
                        // the record is cleared and the block fails.
                        LogHelper.logConcatError("--->putChunk context is null , ", ctx, TAG);
                        clearRecord();
                        syncPayload = new SyncPayload(ResponseInfo.fromErrorCode("invalidContext"), null);
                    }
                    // A failed chunk leaves the inner loop with the failure in syncPayload, which
                    // then fails the outer block.
                    if (!syncPayload.getResult().isSuccess()) {
                        counter.addPendingBytes(chunkSize);
                        break;
                    } else {
                        counter.addCompletedBytes(chunkSize);
                    }
                    // The new context replaces the block's slot before offset advances by the
                    // chunk size.
                    syncPayload = calculateContext(syncPayload, offset);
                    offset += chunkSize;

                    // Non-multipart modes save after every bput chunk, so they resume at chunk
                    // granularity.
                    if (!isBigFile || !isSupportedManufacturer) {
                        saveRecord(offset);
                    }
                } while (syncPayload.getResult().isSuccess());
            }
            // Advances to the next block start. A full-length block rounds up to the next
            // boundary, which also realigns a mid-block resume: 5242880 becomes (5242880 / 4194304
            // + 1) * 4194304 = 8388608. The short tail block adds its length, landing exactly on
            // fileSize.
            if (syncPayload.getResult().isSuccess()) {
                long length = blockLength(startOffset);
                if (length == 4194304L) {
                    startOffset = (startOffset / length + 1) * length;
                } else {
                    startOffset += length;
                }
                continue;
            }
            LogUtil2.error(TAG, "upload a Block fail:" + syncPayload.getResult());
            // For an HTTP 598 or 404 the record is saved at the offset this iteration started
            // from, so the next attempt redoes the work from there.
            if (syncPayload.getResult() != null && !syncPayload.getResult().isSuccess() && syncPayload.getResult().response != null
                    && (syncPayload.getResult().response.code() == 598 || syncPayload.getResult().response.code() == 404)) {
                LogUtil2.debug(TAG, "server return 598 / 404, reset a block");
                saveRecord(startOffset);
            }
            break;
        }

        // Multipart completion runs only if no failure came back; uploadcount, the block number
        // reached by startOffset, must equal the total block count.
        if (isBigFile && isSupportedManufacturer && (syncPayload == null || syncPayload.getResult().isSuccess())) {
            retryCount = 0;
            int uploadcount = countBlocks(startOffset);
            boolean isContinue = false;
            // Examples: a 10485760-byte file ends with startOffset 10485760, countBlocks gives 3
            // and 10485760 / 4194304 + 1 = 3; an exact 8388608-byte file gives countBlocks 2,
            // equal to 8388608 / 4194304.
            if (fileSize % blockSize() == 0 && uploadcount == (int) (fileSize / blockSize())) {
                isContinue = true;
            } else if (uploadcount == (int) (fileSize / blockSize()) + 1) {
                isContinue = true;
            }
            if (isContinue) {
                LogUtil2.debug(TAG, "uploadComplete");
                String url = buildUrl(module, host, "/v2/uploadcomplete");
                JSONObject body = new JSONObject();
                ParamMap paramMap = new ParamMap();
                paramMap.put("OCLOUD-MD5", fileParams.getMd5());
                if (fileParams.getCategory().equals("album")) {
                    paramMap.put("OCLOUD-IMAGE-DIRECTION", imageDirection);
                    paramMap.put("OCLOUD-MIME-TYPE", mimeType);
                }
                paramMap.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
                paramMap.put("ocloud-chunk-size", "524288");
                try {
                    body.put("key", key);
                    body.put("uploadId", uploadId);
                    body.put("bucket", CloudSettings.getBucket(AppContext.get().getApplicationContext()));
                    // The completion body names the object key, upload id and bucket.
                    syncPayload = mClient.postJson(url, paramMap, UserAgent.getInstance().userAgent, body, cancelChecker);
                } catch (JSONException e) {
                    LogUtil2.error(TAG, "Null JSON key during uploadComplete");
                    syncPayload = new SyncPayload(ResponseInfo.fromMessage("Null JSON key during uploadComplete"), null);
                }
                // A 404 on completion wipes the record so the next attempt starts over; a success
                // clears it too and re-queries the host.
                if (syncPayload != null && syncPayload.getResult() != null && !syncPayload.getResult().isSuccess()) {
                    if (syncPayload.getResult().response != null && syncPayload.getResult().response.code() == 404) {
                        LogUtil2.debug(TAG, "server return 404, reset upload");
                        clearRecord();
                    }
                } else {
                    clearRecord();
                    PreProcessManager.getHost(mSyncInfo.getModule(), true, host);
                }
            }
        }

        // Non-multipart uploads finish with mkfile once every byte is sent and nothing failed.
        if (startOffset == fileSize) {
            if (syncPayload == null || syncPayload.getResult().isSuccess()) {
                retryCount = 0;
                if (!isBigFile || !isSupportedManufacturer) {
                    String hostTmp = host;
                    mParams.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(secretKey));
                    mParams.put("ocloud-chunk-size", "524288");
                    String params = String.format(Locale.ENGLISH,
                            "/mimeType/%s", CloudUtils3.encodeBase64Wrapped(mimeType));
                    String path = "/v1";
                    if (isBigFile && !isSupportedManufacturer) {
                        path = "/v2";
                    }
                    // Example: a 10485760-byte small file gives /v1/mkfile/10485760/mimeType/
                    // followed by the encoded type.
                    path = String.format(Locale.ENGLISH, path + "/mkfile/%d%s", fileSize, params);
                    String rul = buildUrl(module, hostTmp, path);
                    // The body is every block context joined by commas in block order, checksummed
                    // as a whole; -1 is passed as the progress offset since no file bytes are
                    // sent.
                    String contextStr = StringUtil.join(contexts, ",");
                    byte[] data = contextStr.getBytes(Charset.defaultCharset());
                    long crc32 = CloudUtils3.crc32(data);
                    mParams.put("crc32", crc32);
                    syncPayload = uploadBlock(rul, data, data.length, -1L);
                    // A 599 or 598 response clears the record so the next attempt restarts from
                    // zero.
                    if (syncPayload != null && syncPayload.getResult() != null && !syncPayload.getResult().isSuccess()
                            && syncPayload.getResult().response != null
                            && (syncPayload.getResult().response.code() == 599 || syncPayload.getResult().response.code() == 598)) {
                        LogUtil2.debug(TAG, "server return 599/598, reset upload");
                        clearRecord();
                    }
                    LogUtil2.debug(TAG, "make file:" + syncPayload.getResult());
                }
            }
        }
        return syncPayload;
    }

    public String buildUrl(String action, String host, String command) {
        // The command paths passed here all begin with a slash and are appended to the host as
        // given.
        return host + command;
    }

    /**
     * 计算从 offset 开始的数据块长度：剩余大小大于文件末尾不足一块的部分时返回整块大小，否则返回剩余大小
     */
    private long blockLength(long offset) {
        // A full block is returned while more bytes remain than the file's tail remainder;
        // otherwise the rest of the file. With fileSize 10485760 (tail 2097152), offset 0 gives
        // 4194304 and offset 8388608 gives 2097152. When fileSize is an exact multiple the tail is
        // 0, so every block is full.
        long rem = fileSize - offset;
        if (rem > fileSize % blockSize()) {
            return blockSize();
        } else {
            return rem;
        }
    }

    private long recoverFromRecord(String jsonStr) {
        // An empty record and the literal "null" written by clearRecord both mean no saved
        // progress.
        if (TextUtils.isEmpty(jsonStr)) {
            return 0;
        }
        if ("null".equals(jsonStr)) {
            return 0;
        }
        LogUtil2.info(TAG, "recoveryFromRecord jsonStr = "
                + jsonStr.replaceAll("\"secret_key\":\"[^\"]*\"", "\"secret_key\":\"***\""));

        ContentResolver cr = AppContext.get().getContentResolver();
        Cursor cursor = null;
        // The row is re-read and, when present, its current record replaces the passed string
        // before parsing.
        cursor = AppContext.get().getContentResolver().query(mSyncInfo.getUri(), null, null, null, null);
        SyncInfo.SyncInfoReader reder = new SyncInfo.SyncInfoReader(cr, cursor);
        try {
            if (cursor.moveToFirst()) {
                reder.fillSyncInfo(mSyncInfo);
                jsonStr = mSyncInfo.getRecord();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        JSONObject json;
        String hostName;
        try {
            // Unparseable JSON means start over, without clearing the record.
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            LogUtil2.error(TAG, "recoveryFromRecord JSONObject failed = "
                    + e.getMessage());
            return 0;
        }

        boolean removeRecord = false;
        hostName = json.optString("host");
        // A record whose host is empty or not known for this module is wiped and the upload starts
        // over.
        removeRecord = TextUtils.isEmpty(hostName) || !PreProcessManager
                .containsHost(module, hostName);

        if (removeRecord) {
            LogHelper.logConcatWarn("recoveryFromRecord removeRecord host = ", hostName, TAG);
            clearRecord();
            return 0;
        }

        if (!StringUtil.isEmpty(hostName)) {
            // Otherwise later requests go to the host saved with the record.
            host = hostName;
        }

        uploadId = json.optString("upload_id");
        key = json.optString("key");
        long offset = json.optLong("offset", 0);
        long modify = json.optLong("modify_time", 0);
        long fSize = json.optLong("size", 0);
        // upload_id, key and secret_key are copied into the fields before the checks below.
        secretKey = json.optString("secret_key");
        JSONArray array = json.optJSONArray("contexts");
        // A zero offset, a size that no longer matches fileSize, or missing or empty contexts
        // rejects the record and restarts at 0, without clearing it.
        if (offset == 0 || fSize != fileSize || array == null || array.length() == 0) {
            LogUtil2.warning(TAG, "recoveryFromRecord failed. offset = " + offset
                    + ", (modify != mModifyTime) = " + (modify != modifyTime)
                    + ", (fSize != mSize) = " + (fSize != fileSize)
                    + ", (array == null) = " + (array == null)
                    + ", (array.length() == 0) = "
                    + (array != null && array.length() == 0));
            return 0;
        }

        for (int i = 0; i < array.length(); i++) {
            // Contexts are copied by index into the slots sized from the current fileSize.
            contexts[i] = array.optString(i);
        }
        LogUtil2.info(TAG, "recoveryFromRecord mFilePath = " + filePath
                + " offset = " + offset);
        // The returned offset becomes uploadBlocks' start; outside multipart mode it may fall
        // mid-block.
        return offset;
    }

    private void clearRecord() {
        // Writes the literal string "null", which recoverFromRecord treats as no record.
        ContentValues values = new ContentValues();
        values.put("record", "null");
        AppContext.get().getContentResolver().update(mSyncInfo.getUri(), values, null, null);
    }
}
