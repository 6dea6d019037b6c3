package com.oppo.ocloud.clouddisk;

class UploadCancelCheck implements app.upload.response.UploadCancelChecker {
    final LargeFileDownloader owner;
    final SyncInfo uploadTask;

    UploadCancelCheck(LargeFileDownloader downloader, SyncInfo record) {
        this.owner = downloader;
        this.uploadTask = record;
    }

    @Override
    public boolean isCancelled() {
        return CancelUtil.isCancelled(owner.syncParams, uploadTask.getType());
    }

}
