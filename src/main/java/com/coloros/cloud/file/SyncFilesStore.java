package com.coloros.cloud.file;

import java.util.List;

/**
 * Callback store for one module, looked up by module name. A progress value of 1.0 or above marks
 * completion. isDownloadFirst is true only for download-first files.
 */
public interface SyncFilesStore {
    boolean addFile(SyncFilesParams params);
    void removeFile(SyncFilesParams params);
    List<SyncFilesParams> queryFiles(long time, int limit);

    List<SyncFilesParams> queryPendingFiles(long time, int limit);
    void updateSyncResult(SyncFilesParams params, int result);

    void updateResults(List<SyncFilesParams> list, int result);

    void updateNetworkState(boolean connected, boolean wifiAvailable, boolean ownAp);

    void setSyncEnabled(boolean enabled);

    List<SyncFilesParams> getAllFiles();

    int getWaitingCount();

    int getRunningCount();

    void onProgress(SyncFilesParams params, double progress);
    void onDownloadProgress(SyncFilesParams params, double progress, boolean isDownloadFirst);
}
