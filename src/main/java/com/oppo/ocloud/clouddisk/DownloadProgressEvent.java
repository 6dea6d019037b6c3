/*
 * Carries a download progress fraction and the file parameters it belongs to;
 * DownloadProgressListener builds one and posts it on the default EventBus.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

/**
 * 下载网络进度事件.
 */
public class DownloadProgressEvent {
    private double progress;
    private StreamSyncFileParams params;
    public DownloadProgressEvent(StreamSyncFileParams params, double progress, int type){
        this.progress = progress;
        this.params = params;
    }

    public double getProgress(){
        return progress;
    }

    public StreamSyncFileParams getParams(){
        return params;
    }
}
