package okhttp3.httpdns

import java.net.InetAddress

/**
 * Stand-in for the IP record of the vendor's patched OkHttp (not part of OkHttp 3.14.9): one
 * resolved address of a host, with the DNS type that produced it and its failure count.
 */
class IpInfo(
    var host: String = "",
    var dnsType: Int = 0,
    inetAddress: InetAddress? = null,
    inetList: MutableList<InetAddress>? = null
) {
    var carrier: String = ""
    var ip: String = inetAddress?.hostAddress ?: ""
    var port: Int = 0
    var dnUnitSet: String = ""
    var inetAddressList: MutableList<InetAddress>? = inetList
    var failCount: Int = 0
    var failTime: Long = 0
    var failMsg: String? = null

    /**
     * Clears the failure state; true when there was one to clear (so the row needs writing).
     */
    fun markSuccess(): Boolean {
        val changed = failCount != 0
        failCount = 0
        failTime = 0
        failMsg = null
        return changed
    }

    fun markFailed(count: Int, time: Long, msg: String) {
        failCount += count
        failTime = time
        failMsg = msg
    }

    override fun toString(): String = "IpInfo(host=$host, ip=$ip, port=$port, dnsType=$dnsType, failCount=$failCount)"
}
