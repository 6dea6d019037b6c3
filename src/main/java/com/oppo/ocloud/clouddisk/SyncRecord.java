package com.oppo.ocloud.clouddisk;

/**
 * One transfer attempt for the statistics table (sync_remedy): which file of which module, the
 * transfer type (1 upload, 21 download), when, and the counts and sizes that succeeded or failed.
 * RecordManager merges it into the file's row of the day.
 */
public class SyncRecord {
    public String module;
    public int syncType;
    public String filePath;
    /** Milliseconds since the epoch, as text. */
    public String syncDate;
    public String md5;
    public String fileId;
    public int successCount;
    public int failCount;
    public long successSize;
    public long failSize;
    public long syncSize;
    public long pendingBytes;
    public long completedBytes;

    /*
     * The getters give "" for an unset value: they are bound as selection arguments, which take
     * no null.
     */
    public String getModule() {
        return module == null ? "" : module;
    }

    public String getFilePath() {
        return filePath == null ? "" : filePath;
    }

    public String getMd5() {
        return md5 == null ? "" : md5;
    }

    public String getFileId() {
        return fileId == null ? "" : fileId;
    }
}
