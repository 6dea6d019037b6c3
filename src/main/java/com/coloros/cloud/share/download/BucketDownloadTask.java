/*
 * Fetches shared-album thumbnails through the inherited ThumbnailDownloader flow, pointing each
 * request at the album's own address and sending only its bucket and groupId. The constructor
 * resets SyncAuthManager and then resolves the album info by key from AlbumInfoCache, calling
 * AlbumInfoFetcher on a miss. downloadThumbnail checks that info before delegating to the parent,
 * and buildThumbUrl builds every thumbnail URL from the resolved address.
 */
package com.coloros.cloud.share.download;

import android.text.TextUtils;

import app.upload.callback.UploadOptions;
import app.upload.crypto.ParamMap;
import app.upload.response.ResponseInfo;
import com.coloros.cloud.syncfile.SyncAuthManager;
import com.coloros.cloud.syncfile.SyncHttpClient;
import com.coloros.cloud.syncfile.SyncResponse;
import com.coloros.cloud.syncfile.ThumbnailDownloader;
import com.coloros.cloud.util.CloudUtils3;

/**
 * Thumbnail download task for a shared album; the album's address and bucket
 * are looked up by its key and sent together with the groupId.
 */
public class BucketDownloadTask extends ThumbnailDownloader {

    private AlbumInfoFetcher.AlbumInfo bucketInfo;
    private long groupId;

    public BucketDownloadTask(String bucket, long groupId) {
        SyncAuthManager.getInstance().reset();

        AlbumInfoFetcher.AlbumInfo cachedInfo = AlbumInfoCache.getInstance().albums.get(bucket);
        if (cachedInfo == null) {
            cachedInfo = AlbumInfoFetcher.fetchAlbumInfo(bucket);
            AlbumInfoCache cache = AlbumInfoCache.getInstance();
            // The key is checked again so that an entry stored by another caller between the get
            // and the put is kept; this task still uses the info it fetched itself.
            if (!cache.albums.containsKey(bucket)) {
                cache.albums.put(bucket, cachedInfo);
            }
        }
        bucketInfo = cachedInfo;
        this.groupId = groupId;
    }

    @Override
    public SyncResponse downloadThumbnail(String url, String filePath, String ssid, ParamMap params, UploadOptions options, SyncHttpClient syncClient, int retry, String urlServer,
            boolean isShare, int retryTimes, String fileId) {

        // With no album info or an empty address, the call returns a forbidden response without
        // going to the parent download.
        if (bucketInfo == null || TextUtils.isEmpty(bucketInfo.address)) {
            return new SyncResponse(ResponseInfo.forbidden("ssid error"), null);
        }
        // A fresh map replaces the caller's params, so only bucket and groupId reach the parent
        // call.
        ParamMap paramsCipher = new ParamMap();
        paramsCipher.put("bucket", bucketInfo.bucket);
        paramsCipher.put("groupId", groupId);

        return super.downloadThumbnail(url, filePath, ssid, paramsCipher, options, syncClient, retry, urlServer, isShare, retryTimes, fileId);
    }

    @Override
    public String buildThumbUrl(String urlServer, String fileId) {
        StringBuilder builder = new StringBuilder();
        // For address A and fileId F the URL is A + "/v1/share/getThumb/" +
        // encodeBase64Wrapped(F); urlServer is ignored.
        builder.append(bucketInfo.address).append("/v1/share/getThumb/").append(CloudUtils3.encodeBase64Wrapped(fileId));
        return builder.toString();
    }
}
