package app.upload.callback;

import app.upload.response.ResponseInfo;

/**
 * 上传完成回调接口
 */
public interface ResultCallback {
    /**
     * 上传完成的回调
     *
     * @param key   上传的key
     * @param info  上传的结果信息
     */
    public void onResult(String key, ResponseInfo info);
}
