package com.heytap.webview.extension.jsapi;

import android.content.Intent;

/**
 * startActivityForResult 的结果回调监听接口.
 */
public interface ActivityResultListener {

    /**
     * onActivityResult的结果回调函数.
     *
     * @param requestCode 该请求的requestCode
     * @param data        Result data (may be null)
     */
    void onActivityResult(int requestCode, Intent data);
}
