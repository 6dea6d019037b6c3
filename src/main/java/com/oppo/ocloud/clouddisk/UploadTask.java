package com.oppo.ocloud.clouddisk;

/**
 * Names the callback type that LargeFileUploader.upload hands on to its retries.
 */
public final class UploadTask {

    /**
     * Receiver of a large upload's outcome beside the returned payload; may be null.
     */
    public interface Callback {
    }

    private UploadTask() {
    }
}
