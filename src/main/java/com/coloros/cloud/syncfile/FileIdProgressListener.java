package com.coloros.cloud.syncfile;

/**
 * Progress of one download (sync types 2 and 4), matched by the file id. Removed from
 * SyncNotifier once the progress reaches 1.
 */
public abstract class FileIdProgressListener {
    private final String fileId;

    public FileIdProgressListener(String fileId) {
        this.fileId = fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public abstract void onProgress(String fileId, double progress);
}
