/*
 * FileDownloader variant for shared files that builds download URLs from a fixed server base
 * address.
 */
package com.coloros.cloud.share.download;

import com.coloros.cloud.syncfile.FileDownloader;
import com.coloros.cloud.util.CloudUtils3;

public class ShareUrlDownloader extends FileDownloader {
    private String baseUrl;

    public ShareUrlDownloader(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getDownloadUrl(String destPath, String fileId) {
        return this.baseUrl + "/v1/share/get/" + CloudUtils3.encodeBase64Wrapped(fileId);
    }
}
