package com.coloros.cloud.file;

import java.util.List;

/**
 * Callback store for one module, looked up by module name (GallerySyncAgent for "album"). The
 * file-sync engine asks it for the files to move and hands it the results. A progress value of
 * 1.0 or above marks completion. Sync types: 0 upload, 1 download, 2 remove.
 */
public interface SyncFilesStore {
    List<SyncFilesParams> needRemoveFiles();

    void onDownloadResult(SyncFilesParams params);

    List<SyncFilesParams> needUploadFiles(long maxSize, int maxNumber);

    List<SyncFilesParams> needDownloadFiles(long maxSize, int maxNumber);

    int getWaitingUploadFilesPriority();

    int getWaitingDownloadFilesPriority();

    void syncResult(List<SyncFilesParams> list, int type);

    void syncSingleResult(SyncFilesParams params, int type);

    void recordUploadPercents(SyncFilesParams params, double progress);

    /** isOrigin is true only for download-first files (an original the user opened). */
    void recordDownloadPercents(SyncFilesParams params, double progress, boolean isOrigin);

    boolean needDownloadFirstFile(SyncFilesParams params);

    void updateAlbumStatus(boolean enable, boolean wifi, boolean allowBigFile);

    void updateSpaceStatus(boolean isFull);

    String getModuleName();
}
