/*
 * Forwards upload progress to the store of the file's module, finding the row by file path with
 * sync type 0. Partial values get through only while mUploadResumeReady is set. The first report
 * clears that flag, and values of 1.0 or more always pass the check.
 */
package com.coloros.cloud.file;

import app.upload.callback.ProgressCallback;

class UploadProgressListener implements ProgressCallback {
    final CloudSyncFilesManager manager;

    UploadProgressListener(CloudSyncFilesManager manager) {
        this.manager = manager;
    }

    @Override // app.upload.callback.ProgressCallback
    public void onProgress(String filePath, double progress) {
        if (this.manager.mUploadResumeReady || progress >= 1.0d) {
            if (this.manager.mUploadResumeReady) {
                this.manager.mUploadResumeReady = false;
            }
            // An unknown path, a missing module or an unregistered store drops the report.
            SyncFilesParams params = this.manager.mSyncDb.querySyncFileByFilePath(filePath, 0);
            if (params != null) {
                String module = params.getModule();
                if (module != null) {
                    SyncFilesStore syncFilesStore = this.manager.mCallbacks.get(module);
                    if (syncFilesStore != null) {
                        syncFilesStore.recordUploadPercents(params, progress);
                    }
                }
            }
        }
    }
}
