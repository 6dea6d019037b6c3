/*
 * Reports an upload as cancelled whenever CancelUtil.shouldCancel says so for the owning
 * uploader's file parameters and this file's type; it keeps no state of its own.
 */
package com.oppo.ocloud.clouddisk;

import app.upload.response.UploadCancelChecker;

/**
 * Cancel check used while uploading large files.
 *
 */
class CancelCheck implements UploadCancelChecker {

    CancelCheck(LargeFileUploader uploader, SyncInfo fileInfo) {
        this.owner = uploader;
        this.fileInfo = fileInfo ;;
    }

    final LargeFileUploader owner;
    final SyncInfo fileInfo;

    @Override
    public boolean isCancelled() {
        return CancelUtil.shouldCancel(owner.fileParams,  fileInfo.getType());
    }
}
