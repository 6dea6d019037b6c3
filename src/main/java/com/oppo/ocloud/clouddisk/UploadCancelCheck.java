package com.oppo.ocloud.clouddisk;

class UploadCancelCheck implements app.upload.response.UploadCancelChecker {
    final LargeFileDownloader owner;
    final SyncRecord uploadTask;

    UploadCancelCheck(LargeFileDownloader downloader, SyncRecord record) {
        this.owner = downloader;
        this.uploadTask = record;
    }

    @Override
    public boolean isCancelled() {
        return CancelUtil.isCancelled(owner.syncParams, uploadTask.getType());
    }

}
