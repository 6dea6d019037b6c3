/*
 * Wraps the caller's list of StreamSyncFileParams, by reference, as the single batch object that
 * CloudSyncFilesManager hands to SyncManager.
 */
package com.oppo.ocloud.clouddisk;

import com.coloros.cloud.sdk.stream.StreamSyncFileParams;

import java.util.List;

public class FileParamsBatch {
    private List<StreamSyncFileParams> fileParams;

    private long size = 0;

    public FileParamsBatch(List<StreamSyncFileParams> fileParams, Object obj) {
        this.fileParams = fileParams;
    }

    public long getSize() {
        return size;
    }

    public List<StreamSyncFileParams> getFileParams() {
        return fileParams;
    }
}
