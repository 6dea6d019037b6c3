/*
 * Runs on the all-net executor and delivers one result to up to two callbacks.
 */
package com.heytap.httpdns.allnet

import com.coloros.cloud.util.CloudUtils3.emptyIfNull
import com.heytap.httpdns.DnsResult

internal class AllNetReportTask(
    private val logic: AllNetHttpDns,
        private val callback: AllNetCallback?,
        private val url: String,
        private val ip: String,
        private val result: DnsResult
) : Runnable {
    override fun run() {
        // The listener passed with the result is notified first, with errorMsg passed through
        // emptyIfNull.
        callback?.onResult(
            logic.getAppContext(), url, ip, result.success, result.fallback, result.errorMsg.emptyIfNull()
        )

        // The callback held by AllNetHttpDns is notified next, so an object set in both places
        // hears the result twice.
        AllNetHttpDns.getCallback()?.onResult(
            logic.getAppContext(), url, ip, result.success, result.fallback, result.errorMsg.emptyIfNull()
        )
    }
}
