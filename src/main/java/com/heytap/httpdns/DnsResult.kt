/*
 * Holds one all-net check's outcome; reset returns every field to its default.
 */
package com.heytap.httpdns

/**
 * 结果封装类。
 */
class DnsResult {

    var success: Boolean = false
    var fallback: Boolean = false
    var errorMsg: String? = null

    fun reset() {
        success = false
        fallback = false
        errorMsg = null
    }
}
