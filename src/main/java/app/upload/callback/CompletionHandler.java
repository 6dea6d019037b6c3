package app.upload.callback;

import app.upload.response.ResponseInfo;

/**
 * 上传完成的回调
 */
public interface CompletionHandler {


    /**
     * 上传完成后的回调
     *
     * @param key 上传的key
     * @param info  上传的结果信息
     */
    public void onComplete(String key, ResponseInfo info);
}
