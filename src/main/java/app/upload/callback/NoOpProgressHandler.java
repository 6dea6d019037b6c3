/*
 * Progress handler that ignores every update; UploadOptions uses it when given null.
 */
package app.upload.callback;

class NoOpProgressHandler implements ProgressHandler {
    NoOpProgressHandler(UploadOptions options) {
    }

    @Override
    public void onProgress(String key, double percent) {

    }
}
