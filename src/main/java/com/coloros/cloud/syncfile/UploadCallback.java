package com.coloros.cloud.syncfile;

import app.upload.callback.CompletionHandler;
import app.upload.crypto.ParamMap;
import app.upload.response.CloudUploader;
import app.upload.response.ResponseInfo;
import app.upload.response.UploadResultListener;

/**
 * Result of a delete request sent through CloudUploader: handed on to the completion handler under
 * the deleted file's id. The uploader, URL and parameters of the request are kept with it.
 */
class UploadCallback implements UploadResultListener {
    final CompletionHandler handler;
    final String fileId;
    final CloudUploader uploader;
    final String requestUrl;
    final ParamMap params;

    UploadCallback(CompletionHandler handler, String fileId, CloudUploader uploader, String requestUrl, ParamMap params) {
        this.handler = handler;
        this.fileId = fileId;
        this.uploader = uploader;
        this.requestUrl = requestUrl;
        this.params = params;
    }

    @Override
    public void onResult(ResponseInfo responseInfo, byte[] responseData) {
        handler.onComplete(fileId, responseInfo);
    }
}
