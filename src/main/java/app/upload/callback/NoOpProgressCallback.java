/*
 * Progress callback that ignores every update; MediaPayload uses it when given null.
 */
package app.upload.callback;

class NoOpProgressCallback implements ProgressCallback {
    NoOpProgressCallback(MediaPayload options) {
    }

    @Override
    public void onProgress(String key, double percent) {

    }
}
