/*
 * Calls the owner's saveRecord with the offset fixed at construction and the owner's encodedKey as
 * read when run.
 */
package com.oppo.ocloud.clouddisk;

class DownloadRunnable implements Runnable {
    final LargeFileDownloader owner;
    final long offset;

    DownloadRunnable(LargeFileDownloader downloader, long offset) {
        this.owner = downloader;
        this.offset = offset;
    }

    @Override
    public void run() {
        owner.saveRecord(offset, owner.encodedKey);
    }
}
