package app.upload.callback;

import app.upload.response.ResponseInfo;

public interface KeyCompletionHandler
{
    /**
     * 上传完成后的回调
     *
     * @param key 上传的key
     * @param response 上传返回的json
     * @param info  上传的结果信息
     */
    public void onComplete(String key,String response, ResponseInfo info);
}
