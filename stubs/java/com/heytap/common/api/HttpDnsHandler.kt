package com.heytap.common.api

/**
 * Stand-in for the vendor network SDK's HTTP-DNS core interface, as its implementation
 * com.heytap.httpdns.HttpDnsCore uses it.
 */
interface HttpDnsHandler {
    fun addToWhiteList(host: String)

    fun isInWhiteList(host: String): Boolean

    fun markIpResult(host: String, port: Int?, connIp: String, success: Boolean, errorMsg: String)

    fun onAllNetResult(url: String, ip: String, type: Int, fallback: Boolean, success: Boolean, errorMsg: String)
}
