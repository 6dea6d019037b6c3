package app.upload.callback;

/**
 * 上传进度的回调
 */
public interface ProgressCallback {
    /**
     *
     * 上传进度回调
     *
     * @param key   上传的key
     * @param percent  上传进度
     */
    public void onProgress(String key, double percent);
}
