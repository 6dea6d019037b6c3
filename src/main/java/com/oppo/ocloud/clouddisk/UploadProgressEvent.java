/*
 * Carries an upload progress fraction and the file parameters it belongs to;
 * SmallUploadProgressListener posts it on the default EventBus.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

/**
 * 上传文件网络进度事件.
 */
public class UploadProgressEvent {
    private double progress;
    private StreamSyncFileParams params;
    public UploadProgressEvent(StreamSyncFileParams params, double progress){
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
