/*
 * Fetches shared-album thumbnails from a host given by the caller, sending that bucket and groupId
 * through the inherited ThumbnailDownloader flow. The constructor resets SyncAuthManager and
 * stores the three values, which downloadThumbnail and buildThumbUrl then read.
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
 * Thumbnail download task for a shared album with a known host, bucket and groupId;
 * thumbnails are fetched from "/v1/share/getThumb/".
 */
public class HostDownloadTask extends ThumbnailDownloader {

    private String host;
    private long groupId;
    private String bucket;

    public HostDownloadTask(String host, long groupId, String bucket) {
        SyncAuthManager.getInstance().reset();
        this.host = host;
        this.groupId = groupId;
        this.bucket = bucket;
    }

    @Override
    public SyncResponse downloadThumbnail(String url, String filePath, String ssid, ParamMap params, UploadOptions options, SyncHttpClient syncClient, int retry, String urlServer,
            boolean isShare, int retryTimes, String fileId) {

        // A null or empty host returns an unauthorized response before any request is made.
        if (host == null || TextUtils.isEmpty(host)) {
            return new SyncResponse(ResponseInfo.unauthorized("host empty"), null);
        }
        // The caller's params are replaced by a map holding only bucket and groupId.
        ParamMap paramsCipher = new ParamMap();
        paramsCipher.put("bucket", bucket);
        paramsCipher.put("groupId", groupId);

        // isShare is forced to true and retryTimes to 6, whatever the caller passed.
        return super.downloadThumbnail(url, filePath, ssid, paramsCipher, options, syncClient, retry, urlServer, true, 6, fileId);
    }

    @Override
    public String buildThumbUrl(String urlServer, String fileId) {
        StringBuilder builder = new StringBuilder();
        // The URL is host + "/v1/share/getThumb/" + encodeBase64Wrapped(fileId); urlServer is not
        // used.
        builder.append(host).append("/v1/share/getThumb/").append(CloudUtils3.encodeBase64Wrapped(fileId));
        return builder.toString();
    }
}
