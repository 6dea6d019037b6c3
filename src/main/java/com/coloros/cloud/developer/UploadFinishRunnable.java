/*
 * Applies a finished UploadTask's result to the DeveloperManager held by its TaskListener
 * callback; UploadTask posts this runnable with runOnMainThread. Every branch first checks that
 * the manager still holds this exact task and is still uploading, so a result from a replaced task
 * is dropped. The failure branches set lastError and call onErrorCode before onStatusChanged.
 */
package com.coloros.cloud.developer;

final class UploadFinishRunnable implements Runnable {
    final UploadTask uploadTask;

    UploadFinishRunnable(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void run() {
        final UploadTask.UploadCallback callback = uploadTask.callback;
        // Without a callback there is no manager to reach, so the manager's state is left
        // unchanged.
        if (callback == null) {
            return;
        }

        final int result = uploadTask.uploadResult;
        if (result == UploadTask.RESULT_IO_ERROR) {

            // The cast assumes the callback is the TaskListener that DeveloperManager installs;
            // any other callback type throws ClassCastException.
            TaskListener tl = (TaskListener) callback;
            if (tl.manager.uploadTask == uploadTask && tl.manager.status == DeveloperManager.STATUS_UPLOADING) {
                tl.manager.uploadTask = null;
                tl.manager.lastError = DeveloperManager.ERROR_IO;
                tl.manager.status = DeveloperManager.STATUS_ERROR;
                if (tl.manager.listener != null) {
                    tl.manager.listener.onErrorCode(tl.manager.lastError);
                    tl.manager.listener.onStatusChanged(DeveloperManager.STATUS_UPLOADING, tl.manager.status);
                }
            }
        } else if (result == UploadTask.RESULT_SUCCESS) {

            TaskListener tl = (TaskListener) callback;
            if (tl.manager.uploadTask == uploadTask && tl.manager.status == DeveloperManager.STATUS_UPLOADING) {
                tl.manager.uploadTask = null;
                tl.manager.status = DeveloperManager.STATUS_ERROR;
                // lastError 0 and the absence of an onErrorCode call set this branch apart from
                // the failure branches.
                tl.manager.lastError = 0;
                if (tl.manager.listener != null) {
                    tl.manager.listener.onStatusChanged(DeveloperManager.STATUS_UPLOADING, tl.manager.status);
                }
            }
        } else {

            TaskListener tl = (TaskListener) callback;
            if (tl.manager.uploadTask == uploadTask && tl.manager.status == DeveloperManager.STATUS_UPLOADING) {
                tl.manager.uploadTask = null;
                // RESULT_PERMISSION_DENIED maps to ERROR_PERMISION (16), which lets canPushLogging
                // allow another upload. Any other code reaching this branch maps to ERROR_IO (8).
                if (result == UploadTask.RESULT_PERMISSION_DENIED) {
                    tl.manager.lastError = DeveloperManager.ERROR_PERMISION;
                } else {
                    tl.manager.lastError = DeveloperManager.ERROR_IO;
                }

                tl.manager.status = DeveloperManager.STATUS_ERROR;
                if (tl.manager.listener != null) {
                    tl.manager.listener.onErrorCode(tl.manager.lastError);
                    tl.manager.listener.onStatusChanged(DeveloperManager.STATUS_UPLOADING, tl.manager.status);
                }
            }
        }
    }
}
