/*
 * Uploads a local file to a cloud upload host in resumable pieces and saves progress into a
 * content-provider row. upload() opens the file and asks recoveryFromRecord for a resume offset.
 * It then either starts a multipart session with initUpload or goes straight to uploadBlocks,
 * which posts mkblk and bput chunks, tracks per-block contexts through calculateContext and saves
 * progress with recordProgress. The contexts array, host, uploadId, uploadKey and secretKey are
 * mutable state shared by these steps, and a restored record overwrites several of them. When a
 * result is retryable or cancelled, upload() calls itself with a higher retry count.
 */
package com.coloros.cloud.syncfile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.upload.callback.MediaPayload;
import com.coloros.cloud.CloudApplication;
import app.upload.crypto.CloudSettings;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.ParamMap;
import app.upload.crypto.StringUtil;
import app.upload.config.ListenerConfig;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;
import cloud.soltezo.CloudRouteHelper;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a file as blocks of ListenerConfig.BLOCK_SIZE, each sent as encrypted chunks of at most 512
 * KiB. Per-block contexts and the offset are saved as a JSON "record" at the syncInfo URI, so a
 * later upload can resume.
 */
public class ResumeUploader implements Uploader {

    private static final String TAG = "OCloudSdk.ResumeUploader";

    /**
     * Caps every chunk read and posted; the same value is also sent as the ocloud-chunk-size
     * header.
     */
    private final static int BUFFER_SIZE = 512 * 1024; // 512K
    /**
     * One buffer is shared by every chunk read of this instance, so each read overwrites the bytes
     * of the previous chunk.
     */
    private final byte[] chunkBuffer = new byte[BUFFER_SIZE];

    /**
     * Sent with every chunk and mkfile post; crc32, ocloud-encode-num and ocloud-chunk-size are
     * overwritten before each request.
     */
    private final ParamMap headers;
    final long fileSize;
    /**
     * Compared with the record's modify_time, so a file changed after the record was written
     * starts again from offset 0.
     */
    private final long modifyTime;
    /**
     * Checksum of the payload most recently posted, copied into the crc32 header just before each
     * request.
     */
    private long crc32;

    private final SyncHttpClient client;
    /**
     * Has one slot per block. calculateContext writes the server ctx into slot offset /
     * BLOCK_SIZE, bput and uploadpart read from it, and mkfile joins all slots.
     */
    private final String[] contexts;   // "host" & "ctx" are used as resume point.
    /**
     * uploadId and uploadKey come from initUpload or from a restored record; only the multipart
     * requests (uploadpart, uploadcomplete) send them.
     */
    private String uploadId = "";
    private String uploadKey = "";

    /**
     * Starts as a key derived from rawKey, but recoveryFromRecord replaces it with the saved
     * secret_key, so resumed chunks use the key the earlier chunks used.
     */
    private String secretKey;
    private String rawKey;
    /**
     * Starts as the module's host; a valid record host or a server-busy zone refresh in upload()
     * replaces it.
     */
    private String host;

    private final String imageDirection;
    private final String md5;
    private final String mimeType;
    private String module;
    double progress = 0;

    Context context;
    private File file;
    private RandomAccessFile randomAccessFile;
    SyncInfo syncInfo;
    final String filePath;

    /**
     * isLargeFile together with isAli selects the multipart flow (initupload, uploadpart,
     * uploadcomplete); isLargeFile without isAli switches mkblk, bput and mkfile to /v2 paths; all
     * other uploads use /v1.
     */
    private final boolean isLargeFile;
    private final boolean isAli;
    private boolean isUploadPart = false;

    final MediaPayload mimeDetector;

    ResumeUploader(Context context, SyncHttpClient client, File file, MediaPayload mimeDetect,
                   SyncInfo syncInfo, String md5, String rawKey,String imageDirection,
                   String mimeType, boolean isLargeFile, boolean isAli, String module, boolean isUploadPart) {
        this.client = client;
        this.context = context;
        this.file = file;
        this.fileSize = this.file.length();
        this.filePath = file.getAbsolutePath();
        this.md5 = md5;
        this.imageDirection = imageDirection;
        this.mimeType = mimeType;
        this.syncInfo = syncInfo;
        this.randomAccessFile = null;

        if (mimeDetect != null) {
            this.mimeDetector = mimeDetect;
        } else {
            // Without a detector a default MediaPayload is built, so mkfile always has an object
            // to take the content type from.
            this.mimeDetector = new MediaPayload(null, true, null);
        }

        long blockSize = ListenerConfig.BLOCK_SIZE;
        // Ceiling division gives one slot per block: with 4 MiB blocks a 9 MiB file gives (9 + 4 -
        // 1) / 4 = 3 slots, and an empty file gives 0.
        this.contexts = new String[(int) ((this.fileSize + blockSize - 1) / blockSize)];
        this.modifyTime = file.lastModified();
        this.module = module;
        this.headers = new ParamMap();
        this.headers.put("OCLOUD-MD5", this.md5);
        this.headers.put("OCLOUD-IMAGE-DIRECTION", this.imageDirection);
        this.headers.put("OCLOUD-MIME-TYPE", this.mimeType);
        this.headers.put("module", this.module);
        // Derived from the UTF-8 bytes of rawKey; chunks are AES-encrypted with it, and its
        // RSA-encrypted form goes out as ocloud-encode-num.
        this.secretKey = CryptoUtil.deriveKeyFromSeed(rawKey.getBytes(StandardCharsets.UTF_8));
        this.rawKey = rawKey;
        this.isLargeFile = isLargeFile;
        this.isAli = isAli;
        this.host = UploadSessionUtils.getHost(module);
        this.isUploadPart = isUploadPart;

        LogUtil2.debug(TAG, "ResumeUploader init, mIsLargeFile = " + this.isLargeFile + " mIsAli = " + this.isAli);
    }

    /**
     * Writes the resume record as JSON into the record column of the syncInfo row. Offset 0 is
     * skipped, because recovery treats 0 as starting over anyway. Nothing is written when the key,
     * host or joined contexts are empty, and a failed write is only logged, so a lost save just
     * means a later upload resumes from an earlier point or from 0.
     */
    private void recordProgress(long offset) {
        if (offset == 0) {
            return;
        }
        String join = StringUtil.jsonJoin(contexts);
        if (TextUtils.isEmpty(this.secretKey) || TextUtils.isEmpty(this.host) || TextUtils.isEmpty(join)) {
            LogUtil2.error(TAG, "record() failed. mSecretKey empty = " + TextUtils.isEmpty(this.secretKey)
                    + ", mHost = " + this.host + ", contexts = " + this.uploadId
                    + ", mUploadId = " + join + ", mKey = " + this.uploadKey);
            return;
        }
        try {
            // recoveryFromRecord reads size, offset, modify_time, secret_key, host, contexts,
            // upload_id and key back by name; Locale.ENGLISH keeps the numbers in ASCII digits.
            String record = String.format(Locale.ENGLISH, "{\"size\":%d," +
                            "\"offset\":%d, \"modify_time\":%d, \"secret_key\":\"%s\", \"host\":\"%s\", " +
                            "\"contexts\":[%s],\"upload_id\":\"%s\", \"key\":\"%s\"}",
                    fileSize, offset, modifyTime, secretKey, host, join, uploadId, uploadKey);
            ContentValues values = new ContentValues();
            values.put("record", record);
            ContentResolver resolver = this.context.getContentResolver();
            Uri content = this.syncInfo.getUri();
            // The update targets the row addressed by the syncInfo URI with no extra selection,
            // replacing only the record column.
            resolver.update(content, values, null, null);
        } catch (Exception e) {
            LogUtil2.error(TAG, "record() failed. e = " + e);
        }
    }

    /**
     * Makes one upload attempt and recurses for retries, with retry counting attempts already
     * made. A retryable or cancelled result is retried while retry < 3 and the manager is not
     * clearing, so a first call with 0 makes at most four attempts. Cancelled drops the record so
     * the next attempt starts from 0. Server-busy also drops it and refreshes the upload zone and
     * host. Rate-limited stores the response's publicKey header before retrying.
     */
    @Override
    public SyncResponse upload(int retry, final SyncTask.SyncCallback callback) {
        SyncResponse back;
        boolean retried = false;
        try {
            // Opened read-only for each attempt; it is closed before any recursion, so every
            // nested attempt works with its own handle.
            this.randomAccessFile = new RandomAccessFile(this.file, "r");
            // The stored token is handed over as the record to resume from; a return of 0 means
            // there is no usable record.
            final long recover = this.recoveryFromRecord(syncInfo.getToken());
            // A multipart session is only initialised when nothing is resumed; a resumed multipart
            // upload keeps the uploadId and key from the record and goes straight to uploadBlocks.
            if (this.isLargeFile && this.isAli && recover == 0) {
                back = initUpload(callback);
            } else {
                back = this.uploadBlocks(recover, this.fileSize, this.host, callback);
            }

            // A null result, meaning no request produced a response, is turned into an
            // unauthorized response, so callers always receive a non-null SyncResponse.
            if (back == null) {
                closeQuietly(this.randomAccessFile);
                return new SyncResponse(ResponseInfo.unauthorized("init() or upload() failed."),null);
            }
            ResponseInfo responseInfo = back.getResponseInfo();
            if ((responseInfo.canRetry() || responseInfo.isCancelled())
                    && retry < 3
                    && !CloudSyncManager.getInstance().isClearing()) {
                if (responseInfo.isCancelled()) {
                    this.removeRecord();
                }
                retry++;
                LogUtil2.error(TAG, "largefileuploader retried:" + retry + " " + this.filePath);
                // Server-busy gets a new zone: the record is cleared first because its host and
                // contexts belong to the old zone, then the host is re-read for the nested
                // attempt.
                if (responseInfo.isServerBusy()) {
                    this.removeRecord();
                    final SyncResponse http = UploadSessionUtils.requestUploadZone(this.rawKey, true,
                            retry, this.module);
                    CloudSyncManager.getInstance().handleZoneResult(http, this.module);
                    this.host = UploadSessionUtils.getHost(this.module);
                } else if (responseInfo.isRateLimited()) {
                    final String publicKey = (String) responseInfo.headers.get("publicKey");
                    CryptoUtil.storeIfSameLength(CloudApplication.appContext, publicKey);
                }
                closeQuietly(this.randomAccessFile);
                // Marks this result as handled, so the check after the finally block does not
                // start a second retry for the same response.
                retried = true;
                back = this.upload(retry, callback);
            }
        } catch (FileNotFoundException ex) {
            LogUtil2.error(TAG, "ResumeUploader FileNotFoundException : " + ex);
            back = new SyncResponse(ResponseInfo.fromException(ex),null);
            closeQuietly(this.randomAccessFile);
            return back;
        } finally {
            // Closing a RandomAccessFile that is already closed has no effect, so the repeated
            // closeQuietly calls along these paths do not fail.
            closeQuietly(this.randomAccessFile);
        }
        // a result that was not already retried above is checked here
        final ResponseInfo info = back.getResponseInfo();
        if (!retried && (info.canRetry() || info.isCancelled())
                && retry < 3
                && !CloudSyncManager.getInstance().isClearing()) {
            if (info.isCancelled()) {
                this.removeRecord();
            }
            final int nextRetry = retry + 1;
            LogUtil2.error(TAG, "largefileuploader retried:" + nextRetry + " " + this.filePath);
            if (info.isServerBusy()) {
                this.removeRecord();
                final SyncResponse http = UploadSessionUtils.requestUploadZone(this.rawKey, true,
                        nextRetry, this.module);
                CloudSyncManager.getInstance().handleZoneResult(http, this.module);
                this.host = UploadSessionUtils.getHost(this.module);
            } else if (info.isRateLimited()) {
                final String publicKey = (String) info.headers.get("publicKey");
                CryptoUtil.storeIfSameLength(CloudApplication.appContext, publicKey);
            }
            back = this.upload(nextRetry, callback);
        }
        closeQuietly(this.randomAccessFile);
        return back;
    }

    /**
     * Starts a multipart session by posting {"method":"init"} to /v2/initupload with the md5,
     * direction, mime type and module headers. On success it keeps the returned uploadId and key
     * and goes directly into uploadBlocks. An ok response without a body becomes networkError. A
     * failed response is returned unchanged for upload() to judge.
     */
    private SyncResponse initUpload(final SyncTask.SyncCallback syncCallback) {
        final String joinUrl = this.joinUrl(this.host, "/v2/initupload");
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", "init");
        } catch (JSONException ex) {
            LogUtil2.error(TAG, "initUpload JSONException " + ex);
        }
        final ParamMap headers = new ParamMap();
        headers.put("OCLOUD-MD5", this.md5);
        headers.put("OCLOUD-IMAGE-DIRECTION", this.imageDirection);
        headers.put("OCLOUD-MIME-TYPE", this.mimeType);
        headers.put("module", this.module);
        final SyncResponse postJson = this.client.postJson(joinUrl, headers,
                UserAgent.getInstance().userAgent, jsonObject, this.isUploadPart, 1);
        final ResponseInfo info = postJson.getResponseInfo();
        if (info.isOk()) {
            LogUtil2.debug(TAG, "initUpload completed");
            final JSONObject body = info.body;
            if (body != null) {
                this.uploadId = body.optString("uploadId");
                this.uploadKey = info.body.optString("key");
                if (this.uploadId == null || this.uploadKey == null) {
                    LogUtil2.error(TAG, "Null uploadId or key from server");
                    postJson.setResponseInfo(ResponseInfo.networkError());
                } else {
                    // recoveryFromRecord(null) returns 0 at once, so a new session always uploads
                    // from the first byte.
                    return this.uploadBlocks(this.recoveryFromRecord(null), this.fileSize, this.host, syncCallback);
                }
            } else {
                LogUtil2.error(TAG, "Null info.body from server");
                postJson.setResponseInfo(ResponseInfo.networkError());
            }
        }
        return postJson;
    }

    /**
     * Stores the server's ctx in slot offset / BLOCK_SIZE, where offset is the chunk's start offset. With 4
     * MiB blocks, offset 5 MiB goes to slot 1. A missing ctx or crc32 gives invalidParam. An empty
     * or "null" ctx gives cancelled, which upload() retries after clearing the record.
     */
    private SyncResponse calculateContext(final SyncResponse syncResponse, final long offset) {
        final ResponseInfo responseInfo = syncResponse.getResponseInfo();
        String context = null;
        try {
            final JSONObject body = responseInfo.body;
            if (body != null) {
                context = body.getString("ctx");
                // crc32 is read only so that a missing field throws and becomes invalidParam; its
                // value is not used here.
                body.getLong("crc32");
            } else {
                LogUtil2.error(TAG, "--->info.mBody is empty.");
                // context stays null on this path, so the empty-context check below runs next and
                // replaces this result with cancelled.
                syncResponse.setResponseInfo(ResponseInfo.invalidParam("info.mBody is empty"));
            }
        } catch (Exception ex) {
            LogUtil2.error(TAG, "--->context parse failure , " + ex.toString());
            syncResponse.setResponseInfo(ResponseInfo.invalidParam("context parse failure"));
            return syncResponse;
        }
        if (TextUtils.isEmpty(context) || "null".equals(context)) {
            LogUtil2.error(TAG, "--->calculateContext context is null , " + context);
            syncResponse.setResponseInfo(ResponseInfo.cancelled("invalidContext"));
            return syncResponse;
        }
        // Every bput in the same block writes the same slot, so the slot holds the newest ctx of
        // that block, which is the one the next bput and uploadpart need.
        this.contexts[(int) (offset / ListenerConfig.BLOCK_SIZE)] = context;
        return syncResponse;
    }

    /**
     * offset is the file offset handed to ChunkCallback; mkfile passes -1.
     */
    private SyncResponse uploadChunk(final String url, final byte[] data, final int length, final long offset) {
        final ChunkCallback chunkCallback = new ChunkCallback(this, offset);
        final ErrorCallback errorCallback = new ErrorCallback(this);
        // postBytes takes this.headers, so the crc32 and key headers set just before each call go
        // with that request.
        return this.client.postBytes(url, data, length, this.headers, UserAgent.getInstance().userAgent, chunkCallback,
                errorCallback, this.isUploadPart, 1);
    }

    /**
     * Sends bytes from start to end (callers pass fileSize as end). At each block start, mkblk carries
     * the first chunk. Later chunks go by bput using the ctx of the previous chunk. Multipart
     * uploads then register each finished block with uploadpart and end with uploadcomplete. Other
     * uploads end with mkfile.
     */
    private SyncResponse uploadBlocks(final long start, final long end, final String baseUrl, final SyncTask.SyncCallback syncCallback) {
        // Holds the latest response of any step (mkblk, bput, uploadpart, uploadcomplete or
        // mkfile) and is returned at the end; it is null only when no request ran.
        SyncResponse mkfile = null;

        // Moves forward one block per outer pass; a resumed start may lie in the middle of a
        // block.
        long from = start;

        while (from != end) {

            final long chunkSize_ = this.fileSize - from;
            // Both sizes are the remaining bytes capped: with 4 MiB blocks and 1 MiB + 100 bytes
            // left, the chunk is 524288 and the block is 1048676.
            final int chunkSize = (int) ((chunkSize_ >= BUFFER_SIZE) ? BUFFER_SIZE : chunkSize_);
            final long blockSize_ = this.fileSize - from;
            final int blockSize = (int) ((blockSize_ >= ListenerConfig.BLOCK_SIZE) ? ListenerConfig.BLOCK_SIZE : blockSize_);

            blockUpload:
            {
                // position of the next chunk; "from" stays at the start of the block
                long offset;
                // A block-aligned start needs mkblk, which creates the block and carries its first
                // chunk; a mid-block resume skips to bput with the saved ctx.
                if (from % ListenerConfig.BLOCK_SIZE == 0L) {
                    String action;
                    if (this.isLargeFile && !this.isAli) {
                        action = "/v2";
                    } else {
                        action = "/v1";
                    }
                    action = action + "/mkblk/%d";
                    // The path carries the size of the whole block, e.g. /v1/mkblk/4194304 for a
                    // full 4 MiB block.
                    action = String.format(Locale.ENGLISH, action, blockSize);
                    try {
                        if (!this.file.exists()) {
                            // The file is gone since it was opened, so the record is dropped and a
                            // later attempt does not try to resume it.
                            this.removeRecord();
                            final ResponseInfo notFound = ResponseInfo.fromException(new FileNotFoundException("file not exist"));
                            mkfile = new SyncResponse(notFound,null);
                            mkfile.setResponseInfo(notFound);
                        } else {
                            this.randomAccessFile.seek(from);
                            final int read = this.randomAccessFile.read(this.chunkBuffer, 0, chunkSize);
                            // A negative read means end of file, i.e. the file is now shorter than
                            // the size captured at construction.
                            if (read < 0) {
                                final ResponseInfo notFound2 = ResponseInfo.fromException(new FileNotFoundException("makeBlock file read < 0."));
                                mkfile = new SyncResponse(notFound2,null);
                                mkfile.setResponseInfo(notFound2);
                            } else {
                                final byte[] aesEncrypt = CryptoUtil.aesEncrypt(secretKey, chunkBuffer);
                                // The crc32 and the posted length cover only the first chunkSize
                                // bytes of the encrypted buffer.
                                this.crc32 = CloudUtils3.crc32Range(aesEncrypt, 0, chunkSize);
                                final String joinUrl1 = this.joinUrl(baseUrl, action);
                                this.headers.put("crc32", this.crc32);
                                this.headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(this.secretKey));
                                this.headers.put("ocloud-chunk-size", BUFFER_SIZE + "");
                                mkfile = this.uploadChunk(joinUrl1, aesEncrypt, chunkSize, from);

                            }
                        }
                    } catch (IOException ex4) {
                        final ResponseInfo fromException2 = ResponseInfo.fromException(ex4);
                        mkfile = new SyncResponse(fromException2,null);
                        mkfile.setResponseInfo(fromException2);
                    }

                    // A failed mkblk leaves the labelled block with the failure in mkfile; the
                    // checks after the block then stop the outer loop.
                    if (!mkfile.getResponseInfo().isOk()) {
                        break blockUpload;
                    }
                    // calculateContext can turn an ok response into invalidParam or cancelled,
                    // which is why isOk is checked a second time.
                    this.calculateContext(mkfile, from);
                    // A block of a single chunk is already at a block boundary or at the end here,
                    // so the inner loop finishes it without a bput.
                    offset = from + chunkSize;
                    if (!mkfile.getResponseInfo().isOk()) {
                        break blockUpload;
                    }
                } else {
                    // Mid-block resume: there is no response yet, and the inner loop starts
                    // directly with a bput at from.
                    mkfile = null;
                    offset = from;
                }

                while (true) {

                    // A block boundary or the end means the current block is complete:
                    // non-multipart uploads simply leave the loop, and multipart ones first
                    // register the block with uploadpart.
                    if (offset % ListenerConfig.BLOCK_SIZE == 0L || end == offset) {

                        if (mkfile == null) {
                            break;
                        }

                        final ResponseInfo responseInfo = mkfile.getResponseInfo();
                        if (this.isLargeFile && this.isAli && responseInfo.isOk()) {
                            mkfile = new SyncResponse();
                            final String joinUrl2 = this.joinUrl(this.host, "/v2/uploadpart");
                            final ParamMap headers = new ParamMap();
                            headers.put("OCLOUD-MD5", this.md5);
                            headers.put("OCLOUD-IMAGE-DIRECTION", this.imageDirection);
                            headers.put("OCLOUD-MIME-TYPE", this.mimeType);
                            headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(this.secretKey));
                            headers.put("ocloud-chunk-size", BUFFER_SIZE + "");
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                // At a boundary, blockCount gives the 1-based number of the
                                // finished block, e.g. offset 8 MiB with 4 MiB blocks gives part
                                // 2, read from slot 1.
                                final String str = this.contexts[this.blockCount(offset) - 1];
                                jsonObject.put("key", this.uploadKey);
                                jsonObject.put("uploadId", this.uploadId);
                                jsonObject.put("partNumber", this.blockCount(offset));
                                jsonObject.put("ctx", str);
                                if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                                    mkfile = this.client.postJson(joinUrl2, headers,
                                            UserAgent.getInstance().userAgent, jsonObject, this.isUploadPart, 1);
                                } else {
                                    LogUtil2.error(TAG, "--->uploadPart context is null , " + str);
                                    this.removeRecord();
                                    mkfile.setResponseInfo(ResponseInfo.cancelled("invalidContext"));
                                }
                            } catch (JSONException ex) {
                                LogUtil2.error(TAG, "Null JSON key during uploadPart");
                                mkfile.setResponseInfo(ResponseInfo.invalidParam(ex.getMessage()));
                            }
                            if (mkfile.getResponseInfo().isOk()) {
                                // Multipart progress is saved only here, after a part is accepted
                                // and at a block end, so a resumed multipart upload always
                                // restarts at a block boundary with mkblk.
                                this.recordProgress(offset);
                            }
                            break;
                        } else {
                            break;
                        }
                    }

                    String ctx;

                    final long chunkSize_2 = this.fileSize - offset;
                    final int chunkSize2 = (int) ((chunkSize_2 >= BUFFER_SIZE) ? BUFFER_SIZE : chunkSize_2);
                    // bput continues the block using the ctx returned for the previous chunk,
                    // which is kept in this block's slot.
                    ctx = this.contexts[(int) (offset / ListenerConfig.BLOCK_SIZE)];
                    if (TextUtils.isEmpty(ctx) || "null".equals(ctx)) {
                        LogUtil2.error(TAG, "--->putChunk context is null , " + ctx);
                        // Without a ctx the block cannot continue, so the record is cleared and a
                        // cancelled result lets upload() retry from 0.
                        this.removeRecord();
                        final ResponseInfo cancelled = ResponseInfo.cancelled("invalidContext");
                        mkfile = new SyncResponse(cancelled,null);
                    } else {
                        String action2;
                        if (this.isLargeFile && !this.isAli) {
                            action2 = "/v2";
                        } else {
                            action2 = "/v1";
                        }
                        // The path carries the ctx and the chunk's position inside its block, e.g.
                        // offset 5 MiB with 4 MiB blocks gives /bput/<ctx>/1048576.
                        final int blockOffset = (int) (offset % ListenerConfig.BLOCK_SIZE);
                        action2 = String.format(Locale.ENGLISH, action2 + "/bput/%s/%d", ctx, blockOffset);
                        try {
                            if (!this.file.exists()) {
                                this.removeRecord();
                                final ResponseInfo notFound3 = ResponseInfo.fromException(new FileNotFoundException("file not exist"));
                                mkfile = new SyncResponse(notFound3,null);
                            } else {
                                this.randomAccessFile.seek(offset);
                                final int read2 = this.randomAccessFile.read(this.chunkBuffer, 0, chunkSize2);
                                if (read2 < 0) {
                                    final ResponseInfo notFound4 = ResponseInfo.fromException(new FileNotFoundException("putChunk() file read < 0."));
                                    mkfile = new SyncResponse(notFound4,null);
                                } else {
                                    final byte[] aesEncrypt2 = CryptoUtil.aesEncrypt(this.secretKey, this.chunkBuffer);
                                    this.crc32 = CloudUtils3.crc32Range(aesEncrypt2, 0, chunkSize2);
                                    final String joinUrl3 = this.joinUrl(baseUrl, action2);
                                    this.headers.put("crc32", this.crc32);
                                    this.headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(this.secretKey));
                                    this.headers.put("ocloud-chunk-size", BUFFER_SIZE + "");
                                    mkfile = this.uploadChunk(joinUrl3, aesEncrypt2, chunkSize2, offset);
                                }
                            }
                        } catch (IOException ex7) {
                            final ResponseInfo fromException3 = ResponseInfo.fromException(ex7);
                            mkfile = new SyncResponse(fromException3,null);
                        }
                    }
                    if (!mkfile.getResponseInfo().isOk()) {
                        break;
                    }
                    this.calculateContext(mkfile, offset);
                    offset += chunkSize2;
                    // Non-multipart uploads save progress after every chunk, so their resume can
                    // start mid-block with bput.
                    if (!this.isLargeFile || !this.isAli) {
                        this.recordProgress(offset);
                    }
                    if (!mkfile.getResponseInfo().isOk()) {
                        break;
                    } else {
                        continue;
                    }
                }
            }

            // No response means nothing was sent for this block, so there is nothing to advance
            // past.
            if (mkfile == null) {
                break;
            }
            if (!mkfile.getResponseInfo().isOk()) {
                LogUtil2.error(TAG, "upload a Block fail:" + mkfile.getResponseInfo());
                break;
            }
            // Moves from to the next block start. With at least a full block left, it jumps to the
            // next multiple of BLOCK_SIZE, e.g. from 5 MiB with 4 MiB blocks goes to (5 / 4 + 1) *
            // 4 = 8 MiB. A short last block adds the remaining bytes and lands exactly on
            // fileSize.
            final long n6 = this.fileSize - from;
            final long value2 = ListenerConfig.BLOCK_SIZE;
            final long n7 = (n6 >= value2) ? value2 : n6;
            if (n7 == ListenerConfig.BLOCK_SIZE) {
                from = (from / n7 + 1L) * n7;
            } else {
                from += n7;
            }

            ((NoCancelCheck) syncCallback).onBlockUploaded();
        }
        if (this.isLargeFile && this.isAli) {
            if (mkfile == null || mkfile.getResponseInfo().isOk()) {
                final int n8 = this.blockCount(from);
                // Completes only when from has covered every block: with 4 MiB blocks, an 8 MiB
                // file needs blockCount(8 MiB) = 2 = 8 / 4, and a 9 MiB file needs blockCount(9
                // MiB) = 3 = 1 + 9 / 4.
                if ((this.fileSize % ListenerConfig.BLOCK_SIZE == 0L && n8 == (int) (this.fileSize / ListenerConfig.BLOCK_SIZE)) || n8 == 1 + (int) (this.fileSize / ListenerConfig.BLOCK_SIZE)) {
                    LogUtil2.debug(TAG, "uploadComplete");
                    final String joinUrl4 = this.joinUrl(this.host, "/v2/uploadcomplete");
                    final JSONObject jsonObject2 = new JSONObject();
                    final ParamMap headers2 = new ParamMap();
                    headers2.put("OCLOUD-MD5", this.md5);
                    headers2.put("OCLOUD-IMAGE-DIRECTION", this.imageDirection);
                    headers2.put("OCLOUD-MIME-TYPE", this.mimeType);
                    headers2.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(this.secretKey));
                    headers2.put("ocloud-chunk-size", BUFFER_SIZE + "");
                    try {
                        jsonObject2.put("key", this.uploadKey);
                        jsonObject2.put("uploadId", this.uploadId);
                        // The bucket comes from CloudSettings for the application context and is
                        // sent together with the session's key and uploadId.
                        jsonObject2.put("bucket", CloudSettings.getBucket(CloudApplication.appContext.getApplicationContext()));
                        mkfile = this.client.postJson(joinUrl4, headers2,
                                UserAgent.getInstance().userAgent, jsonObject2, this.isUploadPart, 1);
                    } catch (JSONException ex9) {
                        LogUtil2.error(TAG, "Null JSON key during uploadComplete");
                        final ResponseInfo invalidParam = ResponseInfo.invalidParam("Null JSON key during uploadComplete");
                        mkfile = new SyncResponse(invalidParam, null);
                    }
                }
            }
        }

        // Non-multipart uploads finish with mkfile only after every byte has been sent and no step
        // has failed.
        if (from == this.fileSize && (mkfile == null || mkfile.getResponseInfo().isOk()) && (!this.isLargeFile || !this.isAli)) {
            this.headers.put("ocloud-encode-num", CryptoUtil.rsaEncrypt(this.secretKey));
            this.headers.put("ocloud-chunk-size", BUFFER_SIZE + "");
            // The detector's content type is Base64-encoded into the mkfile path after the file
            // size.
            final String format = String.format(Locale.ENGLISH, "/mimeType/%s", CloudUtils3.encodeBase64Wrapped(this.mimeDetector.getContentType()));
            String action3;
            if (this.isLargeFile && !this.isAli) {
                action3 = "/v2";
            } else {
                action3 = "/v1";
            }
            final String joinUrl5 = this.joinUrl(baseUrl, String.format(Locale.ENGLISH, action3 + "/mkfile/%d%s", this.fileSize, format));
            // The body is the block contexts joined with commas in block order; its crc32 replaces
            // the last chunk's checksum in the shared headers.
            final byte[] bytes = StringUtil.join(this.contexts, ",").getBytes(StandardCharsets.UTF_8);
            this.crc32 = CloudUtils3.crc32(bytes);
            this.headers.put("crc32", this.crc32);
            mkfile = this.uploadChunk(joinUrl5, bytes, bytes.length, -1L);
            LogUtil2.debug(TAG, "make file:" + mkfile.getResponseInfo());
        }
        return mkfile;
    }

    /**
     * Gives the 1-based block holding byte offset-1, or 1 when offset is 0. With 4 MiB blocks, offset = 4 MiB
     * gives 1 and offset = 4 MiB + 1 gives 2.
     */
    private int blockCount(final long offset) {
        if (offset != 0L) {
            return 1 + (int) ((offset - 1L) / ListenerConfig.BLOCK_SIZE);
        }
        return 1;
    }

    /**
     * token is the stored token. A non-empty token triggers a reread of the row, so the latest record
     * is used. Returns 0 (start over) when the record is empty, unparseable or has offset 0, when
     * its host is not a known upload host (the record is then removed), when the file's size or
     * modify time changed, or when it holds no contexts.
     */
    private long recoveryFromRecord(final String token) {
        if (TextUtils.isEmpty(token) || "null".equals(token)) {
            return 0L;
        }
        LogUtil2.info(TAG, "recoveryFromRecord jsonStr length = " + token.length());
        ContentResolver resolver = this.context.getContentResolver();
        Cursor cursor = null;
        // The passed token is the fallback; when the query finds a row, the record is re-read from
        // it instead.
        String record = token;
        try {
            final Uri content = this.syncInfo.getUri();
            cursor = this.context.getContentResolver().query(content, null, null, null, null);
            final SyncInfo.SyncInfoReader reader = new SyncInfo.SyncInfoReader(resolver, cursor);
            if (cursor != null && cursor.moveToFirst()) {
                // fill writes into the shared syncInfo, so the token read next and every later
                // getToken call see the current row.
                reader.fill(syncInfo);
                record = syncInfo.getToken();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject(record);
        } catch (JSONException ex) {
            LogUtil2.error(TAG, "recoveryFromRecord JSONObject failed = " + ex.getMessage());
            return 0;
        }
        final String optString = jSONObject.optString("host");
        boolean removeRecord;
        // A missing host list counts the same as an unknown host: the record is dropped and the
        // upload starts over.
        if (UploadSessionUtils.getUploadHosts() != null && UploadSessionUtils.getUploadHosts().contains(optString)) {
            removeRecord = false;
        } else {
            removeRecord = true;
        }
        if (removeRecord) {
            LogUtil2.warning(TAG, "recoveryFromRecord removeRecord host = " + optString + ", upList = " + UploadSessionUtils.getUploadHosts());
            this.removeRecord();
            return 0L;
        }
        if (!StringUtil.isEmpty(optString)) {
            this.host = optString;
        }
        this.uploadId = jSONObject.optString("upload_id");
        this.uploadKey = jSONObject.optString("key");
        final long optLong = jSONObject.optLong("offset", 0L);
        final long optLong2 = jSONObject.optLong("modify_time", 0L);
        final long optLong3 = jSONObject.optLong("size", 0L);
        // The saved key replaces the one derived at construction, so resumed chunks are encrypted
        // the way earlier chunks were.
        this.secretKey = jSONObject.optString("secret_key");
        final JSONArray optJSONArray = jSONObject.optJSONArray("contexts");

        if (optLong != 0L && optLong2 == this.modifyTime && optLong3 == this.fileSize && optJSONArray != null
                && optJSONArray.length() != 0) {
            for (int i = 0; i < optJSONArray.length(); ++i) {
                // Restores saved ctx values by block index; a JSON null entry comes back as the
                // text "null", which is why the ctx checks elsewhere also reject "null".
                this.contexts[i] = optJSONArray.optString(i);
            }

            LogUtil2.info(TAG, "recoveryFromRecord mFilePath = " + this.filePath + " offset = " + optLong);
            return optLong;
        }
        LogUtil2.warning(TAG, "recoveryFromRecord failed. offset = " + optLong + ", (modify != mModifyTime) = " +
                ((optLong2 != this.modifyTime) ? "true" : "false") + ", (fSize != mSize) = "
                + ((optLong3 != this.fileSize) ? "true" : "false") + ", (array == null) = "
                + ((optJSONArray == null) ? "true" : "false") + ", (array.length() == 0) = "
                + ((optJSONArray != null && optJSONArray.length() == 0) ? "true" : "false"));
        return 0L;
    }

    /**
     * Overwrites the record column with the text "null", the same value recoveryFromRecord rejects
     * before reading anything, so the next attempt starts from 0.
     */
    private void removeRecord() {
        final ContentValues values = new ContentValues();
        values.put("record", "null");
        final ContentResolver resolver = this.context.getContentResolver();
        final Uri content = this.syncInfo.getUri();
        resolver.update(content, values, null, null);
    }

    /**
     * Plain concatenation: every suffix passed here starts with "/", so the host is expected to
     * have no trailing slash.
     */
    public String joinUrl(final String prefix, final String suffix) {
        return prefix + suffix;
    }

    /**
     * Close failures only print a stack trace, so cleanup never throws out of upload().
     */
    private void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
