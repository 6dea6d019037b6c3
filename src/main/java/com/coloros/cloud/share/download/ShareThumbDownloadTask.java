/*
 * Passes every argument to SyncFileTask unchanged and only replaces the address a file is fetched
 * from. That address is the base URL given at construction, followed by "/v1/share/get/" and the
 * Base64-wrapped file path, so the file id plays no part in it.
 */
package com.coloros.cloud.share.download;

import android.content.Context;
import android.net.Uri;

import app.upload.callback.ProgressHandler;
import app.upload.callback.UploadOptions;
import app.upload.crypto.ParamMap;
import app.upload.config.ListenerConfig;
import com.coloros.cloud.util.CloudUtils3;
import com.coloros.cloud.syncfile.SyncFileTask;
import com.coloros.cloud.syncfile.SyncHttpClient;
import com.coloros.cloud.syncfile.SyncInfo;

public class ShareThumbDownloadTask extends SyncFileTask{

    /**
     * Set once in the constructor and read by getDownloadUrl.
     */
    private String baseUrl;
    public ShareThumbDownloadTask(SyncInfo info, Context context, SyncHttpClient downloader,
                                  String fileID, String filePath, long offset, String savePath,
                                  ParamMap pm, UploadOptions uploadOptions, ListenerConfig listener,
                                  String fileMd5, String baseurl, ProgressHandler progressListener,
                                  Uri backupDataUri, boolean isPosterVideo, int manuFactory){
        super(info,context,downloader,fileID,filePath,offset,savePath,pm,uploadOptions,listener,fileMd5,progressListener,backupDataUri,isPosterVideo, manuFactory);
        baseUrl = baseurl;
    }


    @Override
    public String getDownloadUrl(String fileID, String filePath){
        return baseUrl+"/v1/share/get/"+CloudUtils3.encodeBase64Wrapped(filePath);
    }
}
