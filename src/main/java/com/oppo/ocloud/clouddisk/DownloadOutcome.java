/*
 * Bundles one download's SyncInfo request, its ResponseInfo result and its StreamSyncFileParams.
 * The constructor sets the three private fields, and afterwards only the getters expose them.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.ResponseInfo;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

/**
 * 下载结果的封装类，包含下载请求参数和结果.
 */
public class DownloadOutcome {
    private ResponseInfo result;
    private StreamSyncFileParams params;
    private SyncInfo request;

    public DownloadOutcome(SyncInfo request, ResponseInfo result, StreamSyncFileParams params){
        this.request = request;
        this.result = result;
        this.params = params;
    }

    public ResponseInfo getResult(){
        return result;
    }

    public StreamSyncFileParams getParams(){
        return params;
    }

    public SyncInfo getRequest(){
        return request;
    }
}
