/*
 * Receives progress as an amount reached so far and a total.
 */
package app.upload.response;

public interface ProgressListener {

    void onProgress(long progress, long total);

}
