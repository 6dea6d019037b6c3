package com.heytap.nearx.cloudconfig.retry

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class DefaultRetryPolicy : RetryPolicy {

    /**
     * 提供一个context,和一些初始化配置信息
     */
    private var cloudConfig: CloudConfigCtrl?=null
    fun init(cloudConfigCtrl: CloudConfigCtrl, context: Context, map: Map<String, String>) {

        this.cloudConfig =cloudConfigCtrl
    }

    /**
     * 网络请求失败之后,回调
     */
    fun onRequestFailed(tag: String ) {
        // Does nothing until init has set cloudConfig, or when it returns no logger.
        cloudConfig?.getLogger()?.apply {
            d("DefaultRetryPolicyTAG","request failed.....default policy catch")
        }

    }

    /**
     * 重试的时间间隔,单位毫秒
     */
    fun getRetryInterval(): Long {
        // A fixed 30 seconds: 1000 ms times 30 gives 30000 ms.
        return (1000L * 30)
    }

    fun clear() {
    }

    /** Consecutive failed checks; a success starts again from 0. */
    @Volatile
    var failureCount = 0
        private set

    /** When the last check failed (text of the time in ms); "" after a success. */
    @Volatile
    var lastFailure = ""
        private set

    fun onSuccess() {
        failureCount = 0
        lastFailure = ""
    }

    fun onFailure(time: String) {
        failureCount++
        lastFailure = time
        onRequestFailed(time)
    }

    fun onDownloadStart() {
        cloudConfig?.getLogger()?.d("DefaultRetryPolicyTAG", "download start, failures so far: $failureCount")
    }
}
