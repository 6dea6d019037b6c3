/*
 * Receives progress for an upload key as a percent value.
 */
package app.upload.callback;

public interface ProgressHandler {

    void onProgress(String key, double percent);
}
