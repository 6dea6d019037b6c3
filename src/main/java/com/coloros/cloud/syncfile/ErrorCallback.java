package com.coloros.cloud.syncfile;

import app.upload.response.UploadCancelChecker;

/**
 * Cancel check of a resumable upload's requests: the upload stops once its row was paused or
 * cancelled (a nonzero control).
 */
class ErrorCallback implements UploadCancelChecker {
    final ResumeUploader uploader;

    ErrorCallback(ResumeUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public boolean isCancelled() {
        return uploader.syncInfo != null && uploader.syncInfo.getControl() != 0;
    }
}
