/*
 * Applies connection outcomes to white-listed hosts and relays all-net check results. markIpResult
 * finds the cached address for the host and marks the IP entries that match the connected IP,
 * carrier and port. It then stores the changed entries through DnsDao and queues a RefreshDnsTask
 * on the client's executor. onAllNetResult packs its arguments into a DnsResult and hands it to
 * AllNetHttpDns when AllNetConfig reports it enabled. The lateinit collaborators must be set
 * before any handler runs.
 */
package com.heytap.httpdns

import com.coloros.cloud.util.CloudUtils3.emptyIfNull
import com.heytap.common.api.HttpDnsHandler
import sdk.network.common.model.DnsType
import com.heytap.common.device.DeviceResource
import com.heytap.common.util.TimeUtil
import com.heytap.httpdns.allnet.AllNetConfig
import com.heytap.httpdns.allnet.AllNetHttpDns
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.resolver.HostResolver
import com.heytap.httpdns.support.Dependencies
import com.heytap.httpdns.whilteList.WhiteListManager
import okhttp3.httpdns.IpInfo

class HttpDnsCore() : HttpDnsHandler {

    internal lateinit var client: Dependencies
    private var hostCache: HostResolver? = null
    private lateinit var dao: DnsDao
    private lateinit var whiteList: WhiteListManager
    private lateinit var allNet: AllNetConfig

    companion object {

        @JvmStatic
        fun onRefreshComplete(core: HttpDnsCore) {

        }
    }

    override fun addToWhiteList(host: String) {
        whiteList.addToWhiteList(host)
    }


    override fun isInWhiteList(host: String) : Boolean {
        return whiteList.isInWhiteList(host)
    }


    override fun markIpResult(host: String, port: Int?, connIp: String, success: Boolean, errorMsg: String) {

        // Hosts outside the white list are ignored, so nothing is stored or refreshed for them.
        if (!isInWhiteList(host)) {
            return
        }

        // Without a cached entry, a fresh HTTP-type AddressInfo for the current carrier is used
        // instead.
        val address = hostCache?.resolveAddress(host)
                ?: AddressInfo(host, DnsType.TYPE_HTTP.value(), (client.getDnsConfig() as DeviceResource?)?.carrier.emptyIfNull())

        val provider = (client.getDnsConfig() as DeviceResource?)?.carrier.emptyIfNull()

        val domains = hostCache?.resolveDomain(host).emptyIfNull()

        val markedIps = mutableListOf<IpInfo>()
        // An entry matches when its carrier contains the current carrier and one of its resolved
        // addresses equals connIp. A null port matches any port, while port 443 keeps only entries
        // on 443.
        address.ipList.filter { ip ->
            val ips = ip.inetAddressList?.map { inetAddress -> inetAddress.hostAddress }
            ip.carrier.contains(provider) && ips != null && ips.contains(connIp)
        }.filter { ip ->
            port == null || ip.port == port
        }.forEach { ip ->
            if (success) {
                // Runs for every match, so the last matching entry ends up as latelyIp.
                address.latelyIp = ip
                // Only entries whose markSuccess returns true are saved.
                if (ip.markSuccess()) {
                    markedIps.add(ip)
                    client.getStrategy()?.i("HttpDnsCore", "mark ip success:$ip")
                }
            } else {
                // Failures are always saved, recorded with count 1, the current time and the
                // message.
                ip.markFailed(1, TimeUtil.currentTime(), errorMsg)
                client.getStrategy()?.w("HttpDnsCore", "mark IP failed:$ip")
                markedIps.add(ip)
            }
        }

        dao.updateIpInfo(markedIps)
        // The success flag is passed as the task's fromFailed argument.
        client.getExecutor()?.execute(RefreshDnsTask(this, success, address, domains))
    }

    /**
     * 全网检测结果回调。
     *
     * @param type 结果来源。
     */
    override fun onAllNetResult(url: String, ip: String, type: Int, fallback: Boolean, success: Boolean, errorMsg: String) {

        // Results of any other type are dropped.
        if (type == DnsType.TYPE_HTTP_ALLNET.value()) {
            val result = DnsResult()
            result.success = success
            result.fallback = fallback
            result.errorMsg = errorMsg
            if (allNet.isEnabled()) {
                AllNetHttpDns.reportResult(allNet.getListener(), url, ip, result)
            }
        }
    }
}
