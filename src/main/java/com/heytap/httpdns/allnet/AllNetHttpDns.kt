/*
 * Dispatches all-net check results off the caller's thread. reportResult looks up the shared
 * instance, and dispatchResult filters the result and hands an AllNetReportTask to the instance's
 * executor. The task then delivers the result to the passed listener and to the global callback.
 */
package com.heytap.httpdns.allnet

import android.content.Context
import com.heytap.httpdns.DnsResult
import java.util.concurrent.ExecutorService

/**
 * 全网检测的入口
 */
class AllNetHttpDns {

    /**
     * Resolved lazily on first use, which happens inside AllNetReportTask on the executor thread.
     */
    private lateinit var mAppContext: Lazy<Context>
    private lateinit var threadExecutor: Lazy<ExecutorService>
    private var enabled: Boolean = false

    internal fun getAppContext(): Context {
        return mAppContext.value
    }

    companion object {
        private const val TAG = "AllnetHttpDnsLogic"

        /**
         * 是否处于活动状态。
         */
        var active = true

        /**
         * 实例。
         */
        private var instance: AllNetHttpDns? = null

        /**
         * 回调的引用。
         */
        private var callback: AllNetCallback? = null

        fun getInstance(): AllNetHttpDns? {
            return instance
        }

        fun getCallback(): AllNetCallback? {
            return callback
        }

        /**
         * 结果通知。
         */
        private fun dispatchResult(
            httpDns: AllNetHttpDns,
            listener: AllNetCallback?,
            url: String,
            ip: String,
            result: DnsResult
        ) {
            // Results are dropped when the instance is disabled or the URL is empty.
            if (!httpDns.enabled || url.isEmpty()) {
                return
            }
            // Reading the Lazy here creates the executor on the first dispatch.
            httpDns.threadExecutor.value.execute(AllNetReportTask(httpDns, listener, url, ip, result))
        }

        /**
         * HTTPDNS 全网检测结果回调。
         */
        fun reportResult(
            listener: AllNetCallback?,
            url: String,
            ip: String,
            result: DnsResult
        ) {
            // With no instance, the result is discarded without notice.
            getInstance()?.let {
                dispatchResult(it, listener, url, ip, result)
            }

        }
    }
}
