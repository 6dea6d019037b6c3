package com.heytap.httpdns.whilteList

/**
 * One row of the HTTP-DNS white list.
 */
data class DomainWhiteEntity(val host: String = "")
