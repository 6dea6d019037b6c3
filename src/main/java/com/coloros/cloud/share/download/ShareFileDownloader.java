/*
 * Downloads one shared-album file. It finds the album's bucket and server address in a cache keyed
 * by cacheKey, fetching and caching them on a miss. It then asks the server for the file's size
 * and writes that size into the file's content-provider record. Finally it hands off to a
 * single-request ShareUrlDownloader or, above the configured large-file threshold, to
 * ShareThumbDownloadTask. A failed size request that can be retried is retried recursively, and
 * the public key or album info is refreshed first depending on the failure. Each download call
 * overwrites the url field set in the constructor.
 */
package com.coloros.cloud.share.download;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import app.upload.callback.UploadOptions;
import app.upload.config.ListenerConfig;
import app.upload.crypto.AppContext;
import app.upload.crypto.CryptoUtil;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import app.upload.response.UserAgent;
import com.coloros.cloud.syncfile.CloudSyncManager;
import com.coloros.cloud.syncfile.SyncAuthManager;
import com.coloros.cloud.syncfile.SyncHttpClient;
import com.coloros.cloud.syncfile.SyncInfo;
import com.coloros.cloud.syncfile.SyncResponse;
import com.coloros.cloud.syncfile.SyncTask;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.util.LogUtil2;

public class ShareFileDownloader {
    private Context context;
    private String cacheKey;
    private long groupId;
    private UploadOptions callback;
    private SyncInfo fileRecord;
    private String destPath;
    private String fileId;
    private String fileName;
    private int threadCount;
    private ListenerConfig config;
    private boolean secure;
    private SyncHttpClient task;
    private String url;
    private AlbumInfoFetcher.AlbumInfo bucketInfo;

    public ShareFileDownloader(String url, String fileId, String destPath, String fileName, SyncHttpClient task, String cacheKey, long groupId, ListenerConfig config, SyncInfo fileRecord, Context context, UploadOptions callback, boolean secure, int threadCount) {
        this.fileId = fileId;
        this.destPath = destPath;
        this.fileName = fileName;
        this.task = task;
        this.cacheKey = cacheKey;
        this.groupId = groupId;
        this.config = config;
        this.fileRecord = fileRecord;
        this.context = context;
        this.callback = callback;
        this.secure = secure;
        this.threadCount = threadCount;
        this.url = url;
    }

    /**
     * Retries recurse while retryCount is below 3, so a first call with 0 makes at most four size
     * requests (counts 0, 1, 2, 3) before the last failing response is returned.
     */
    public SyncResponse download(int retryCount, String tag, SyncTask.SyncCallback syncCallback) {
        SyncAuthManager.getInstance().checkAuth();
        this.bucketInfo = AlbumInfoCache.getInstance().albums.get(this.cacheKey);
        if (this.bucketInfo == null) {
            // A null fetch result is still put into the cache; because the lookup above tests for
            // null, the next call fetches again.
            this.bucketInfo = AlbumInfoFetcher.fetchAlbumInfo(this.cacheKey);
            AlbumInfoCache.getInstance().put(this.cacheKey, this.bucketInfo);
        }
        // Missing album info or an empty address ends the call with a forbidden response before
        // any request is sent, and this case is never retried.
        if (this.bucketInfo == null || TextUtils.isEmpty(this.bucketInfo.address)) {
            return new SyncResponse(ResponseInfo.forbidden("ssid error"), null);
        }
        // The stat URL is the album address plus the wrapped base64 of fileId, the same encoding
        // ShareUrlDownloader uses for its get URL.
        this.url = this.bucketInfo.address + "/v1/share/stat/" + CloudUtils3.encodeBase64Wrapped(this.fileId);
        ParamMap paramMap = new ParamMap();
        paramMap.put("bucket", this.bucketInfo.bucket);
        paramMap.put("groupId", Long.valueOf(this.groupId));
        SyncResponse post;
        try {
            post = this.task.post(this.url, paramMap, UserAgent.getInstance().userAgent, this.secure, 4);
        } catch (java.io.IOException e) {
            // An IOException becomes a response built from the exception and is returned without
            // any retry.
            return new SyncResponse(ResponseInfo.fromException(e), null);
        }
        ResponseInfo responseInfo = post.getResponseInfo();
        if (responseInfo.isOk()) {
            try {
                long fileSize = responseInfo.body.optLong("fsize");
                ContentValues contentValues = new ContentValues();
                // The size goes onto fileRecord and into its total_bytes column before any
                // download starts, so the provider row holds the total before progress arrives.
                this.fileRecord.setTotalBytes(fileSize);
                contentValues.put("total_bytes", Long.valueOf(this.fileRecord.getTotalBytes()));
                this.context.getContentResolver().update(this.fileRecord.getUri(), contentValues, null, null);
                // Files up to the configured threshold are fetched in one request
                if (fileSize <= this.config.largeFileThreshold) {
                    // A new parameter map with the same groupId and bucket as the size request is
                    // sent to the single-request download.
                    paramMap = new ParamMap();
                    paramMap.put("groupId", Long.valueOf(this.groupId));
                    paramMap.put("bucket", this.bucketInfo.bucket);
                    post = new ShareUrlDownloader(this.bucketInfo.address).downloadFile(this.destPath, this.fileId, this.fileName, this.task, paramMap, tag, 0, this.callback != null ? this.callback.progressHandler : null, this.context, this.fileRecord.getUri(), this.secure, this.threadCount);
                    LogUtil2.debug("ShareFileDownloaderManager", "share file download : " + this.destPath);
                    return post;
                }
                // As in the single-request path, the progress handler is read only when a
                // callback is set.
                ParamMap thumbParams = new ParamMap();
                thumbParams.put("groupId", Long.valueOf(this.groupId));
                thumbParams.put("bucket", this.bucketInfo.bucket);
                // The large-file path also receives the file size, the callback and the config,
                // which the single-request path does not get.
                post = new ShareThumbDownloadTask(this.fileRecord, this.context, this.task, this.fileId, this.destPath, fileSize, this.fileName, thumbParams, this.callback, this.config, tag, this.bucketInfo.address, this.callback != null ? this.callback.progressHandler : null, this.fileRecord.getUri(), this.secure, this.threadCount).start(0, syncCallback);
                LogUtil2.debug("ShareFileDownloaderManager", "large share file download : " + this.destPath);
                return post;
            } catch (Exception e) {
            }
            // Reached only when an exception was thrown while reading the size, updating the
            // record or starting a download. The response is rewritten as a network error and
            // returned without retry.
            LogUtil2.error("ShareFileDownloaderManager", "FileStat parse fsize failure , " + responseInfo.toString());
            post.setResponseInfo(ResponseInfo.networkError());
        } else if (responseInfo.canRetry() && retryCount < 3) {
            if (!CloudSyncManager.getInstance().isClearing()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("=====sharefileDownloader get file size retry:");
                stringBuilder.append(retryCount);
                LogUtil2.error("ShareFileDownloaderManager", stringBuilder.toString());
                if (responseInfo.isRateLimited()) {
                    // A rate-limited response carries a publicKey header, which is handed to
                    // CryptoUtil.storeIfSameLength before the retry.
                    String publicKey = (String) responseInfo.headers.get("publicKey");
                    CryptoUtil.storeIfSameLength(AppContext.get(), publicKey);
                } else if (responseInfo.isServerBusy()) {
                    // A server-busy response refetches the album info and replaces the cached
                    // entry, so the retry uses the fresh address and bucket.
                    AlbumInfoFetcher.AlbumInfo albumInfo = AlbumInfoFetcher.fetchAlbumInfo(this.cacheKey);
                    AlbumInfoCache.getInstance().put(this.cacheKey, albumInfo);
                }
                // The retry's response replaces this one and is what the method returns.
                post = download(retryCount + 1, tag, syncCallback);
            }
        }
        return post;
    }
}
