package app.upload.response;

import java.io.IOException;

/**
 * Interface for checking a cancellation;
 */
public interface UploadCancelChecker {
    /**
     * check if the upload is cancelled
     */
    boolean isCancelled();

    /**
     * Exception thrown when the upload is cancelled
     */
    class UploadCancelledException extends IOException {
    }
}
