/*
 * Adapts OkHttp's Dns to an optional HttpDnsService, which gets a fallback resolving through the
 * wrapped delegate; without a service, lookups go straight to the delegate. Port, url,
 * auto-refresh flag and resulting DNS type are mutable per-request state: setRequestInfo comes
 * before lookup, and reset restores the defaults.
 */
package com.heytap.okhttp.extension

import com.heytap.common.api.HttpDnsHandler
import sdk.network.common.model.AttachInfo
import sdk.network.common.model.DnsType
import sdk.network.core.service.dns.HttpDnsService
import com.coloros.cloud.util.CloudUtils3.emptyIfNull
import com.heytap.httpdns.DnsResult
import com.heytap.httpdns.HttpDnsCore
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Route
import java.net.InetAddress

class HttpDnsAdapter(private val dnsService: HttpDnsService?, private val delegate: Dns):Dns {
    // dns 类型
    private var dnsType = DnsType.TYPE_LOCAL.value()
    // 查询端口
    private var port = 80
    private var autoRefresh: Boolean=false
    //请求url
    private var url = ""

    /**
     * dnsType is always cleared here, but url and autoRefresh change only for a non-null request
     * and otherwise keep their earlier values.
     */
    fun setRequestInfo(port: Int, request : Request?) {
        this.port = port
        this.dnsType = DnsType.TYPE_LOCAL.value()
        if (request != null) {
            url = request.url().toString()
            // True only when the AttachInfo tag and its switch exist and report enabled; any null
            // link yields false.
            autoRefresh =
                    request.tag(AttachInfo::class.java)?.switch()?.isEnabled() == true
        }
    }

    object DnsWrapperFactory {
        @JvmStatic
        fun wrap(dns: Dns, dnsService: HttpDnsService?): Dns {
            // Unwraps an existing adapter so wrapping twice keeps one layer, bound to the newest
            // dnsService.
            return if(dns is HttpDnsAdapter) {
                HttpDnsAdapter(dnsService, dns.getDelegate())
            } else {
                HttpDnsAdapter(dnsService, dns)
            }
        }
    }

    fun getDelegate(): Dns {
        return delegate
    }

    fun getDnsType():Int {
        return dnsType
    }

    override fun lookup(host: String): MutableList<InetAddress> {
        if (dnsService == null) {
            return delegate.lookup(host)
        }
        val ipInfoList =
            dnsService.getIpList(host, port, autoRefresh, url, HostLookupFunction(this, host))
        // An empty service result yields an empty list rather than falling back to the delegate or
        // throwing.
        if (ipInfoList.isEmpty()) {
            dnsService.getLogger().log("DnsStub", "hey dns lookup is empty")
            return ArrayList()
        }
        // The first entry's type becomes the recorded dnsType, which getDnsType returns later.
        dnsType = ipInfoList.getOrNull(0)?.dnsType ?: DnsType.TYPE_LOCAL.value()
        // Flattens every entry's address list in order; entries with a null list add nothing.
        return mutableListOf<InetAddress>().also { list ->
            ipInfoList.forEach { ipInfo ->
                ipInfo.inetAddressList?.forEach { list.add(it) }
            }
        }
    }

    fun reset() {
        this.dnsType = DnsType.TYPE_LOCAL.value()
        this.port = 80
        this.autoRefresh = false
        this.url=""
    }

    /**
     * Reports a connection outcome to the service's HttpDnsCore capability; without a service or
     * capability nothing is sent.
     */
    fun recordConnection(route: Route, result: DnsResult) {
        val url = route.address().url().toString()
        // An unresolved socket address is reported as an empty IP string.
        val ipStr = route.socketAddress().address?.hostAddress ?: ""
        val port = route.socketAddress().port
        (dnsService?.getCapability(HttpDnsHandler::class.java) as HttpDnsCore?)?.onAllNetResult(
            url,
            ipStr,
            port,
            result.fallback,
            result.success,
            result.errorMsg.emptyIfNull()
        )
    }
}
