/*
 * Supplies the uploader's request gate, retry delays and retry looper, and receives its final
 * status.
 */
package com.oppo.ocloud.album.cluster;

import android.os.Looper;

/**
 * 扫描上传回调内容
 */
public interface ClusterUpCompleteCallback {

    void onUpComplete(String status);

    boolean checkPreRequest();

    long getRetryInternalTime(int currentTry);

    Looper getThreadLooper();
}
