/*
 * Forwards download progress on sync_files rows to the store registered for the row's module,
 * finding the row by file id with sync type 1. Partial values get through only while the manager's
 * mDownloadResumeReady flag is set.
 */
package com.coloros.cloud.file;

import app.upload.callback.ProgressHandler;

class DownloadProgressListener implements ProgressHandler {
    final CloudSyncFilesManager manager;

    DownloadProgressListener(CloudSyncFilesManager manager) {
        this.manager = manager;
    }

    @Override // app.upload.callback.ProgressHandler
    public void onProgress(String fileId, double progress) {
        // The first report made while the flag is set also clears it, so only one partial value
        // passes. A value of 1.0 or more always passes this check.
        if (this.manager.mDownloadResumeReady || progress >= 1.0d) {
            if (this.manager.mDownloadResumeReady) {
                this.manager.mDownloadResumeReady = false;
            }
            SyncFilesParams params = this.manager.mSyncDb.querySyncFileByFileId(fileId, 1, "sync_files");
            if (params != null) {
                String module = params.getModule();
                if (module != null) {
                    SyncFilesStore syncFilesStore = this.manager.mCallbacks.get(module);
                    if (syncFilesStore != null) {
                        syncFilesStore.recordDownloadPercents(params, progress, false);
                    }
                }
            }
        }
    }
}
