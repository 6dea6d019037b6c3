package com.coloros.cloud.event.sync.upload;

import app.upload.response.ResponseInfo;

/**
 * Posted on EventBus when an upload (sync type 1) ends: the file's md5 and the server's answer.
 */
public class UploadResultEvent {
    private final String md5;
    private final ResponseInfo responseInfo;

    public UploadResultEvent(String md5, ResponseInfo responseInfo) {
        this.md5 = md5;
        this.responseInfo = responseInfo;
    }

    public String getMd5() {
        return md5;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
