/*
 * Applies the same gating as the regular download listener, but to rows of
 * sync_files_download_first. Progress passes while mOtherResumeReady is set, which is cleared on
 * first use, or once it reaches 1.0. It is then recorded with isOrigin true.
 */
package com.coloros.cloud.file;

import app.upload.callback.ProgressHandler;

class FirstDownloadProgressListener implements ProgressHandler {

    final CloudSyncFilesManager manager;

    FirstDownloadProgressListener(CloudSyncFilesManager manager) {
        this.manager = manager;
    }

    @Override // app.upload.callback.ProgressHandler
    public void onProgress(String filePath, double progress) {
        SyncFilesStore syncFilesStore;
        if (this.manager.mOtherResumeReady || progress >= 1.0d) {
            if (this.manager.mOtherResumeReady) {
                this.manager.mOtherResumeReady = false;
            }
            SyncFilesParams params = this.manager.mSyncDb.querySyncFileByFileId(filePath, 1, "sync_files_download_first");
            // A null at any step (row, module or store) drops the report silently.
            if (!(params == null || params.getModule() == null || (syncFilesStore = this.manager.mCallbacks.get(params.getModule())) == null)) {
                syncFilesStore.recordDownloadPercents(params, progress, true);
            }
        }
    }
}
