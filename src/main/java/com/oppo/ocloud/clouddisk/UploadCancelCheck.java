/*
 * Cancel checker for one sync record; each check asks CancelUtil about the owner's syncParams,
 * read at that moment, and the record's type.
 */
package com.oppo.ocloud.clouddisk;

class UploadCancelCheck implements app.upload.response.UploadCancelChecker {
    final LargeFileDownloader owner;
    final SyncInfo record;

    UploadCancelCheck(LargeFileDownloader downloader, SyncInfo record) {
        this.owner = downloader;
        this.record = record;
    }

    @Override
    public boolean isCancelled() {
        return CancelUtil.isCancelled(owner.syncParams, record.getType());
    }

}
