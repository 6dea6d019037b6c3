package com.heytap.httpdns.dnsList

import java.util.concurrent.ConcurrentHashMap

/**
 * The address entries of every resolved host.
 */
class DnsAddressList {

    private val addresses = ConcurrentHashMap<String, AddressInfo>()

    fun getAddressInfo(host: String): AddressInfo? {
        return addresses[host]
    }
}
