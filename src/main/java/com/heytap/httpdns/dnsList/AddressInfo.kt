package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The IPs known for one host, DNS type and carrier, and the one that connected last.
 */
class AddressInfo(val host: String, val dnsType: Int, val carrier: String) {

    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    @Volatile
    var latelyIp: IpInfo? = null

    /**
     * True while at least one IP has not failed.
     */
    fun isAddressAvailable(): Boolean {
        return ipList.any { it.failCount == 0 }
    }
}
