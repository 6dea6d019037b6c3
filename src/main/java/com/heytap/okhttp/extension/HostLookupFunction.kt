/*
 * Fallback resolver handed to the DNS service: it resolves through the adapter's delegate Dns and
 * wraps each address as a local-type IpInfo tagged with the host fixed at construction.
 */
package com.heytap.okhttp.extension

import sdk.network.common.model.DnsType
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

internal class HostLookupFunction(private val owner: HttpDnsAdapter, val host:String):
    (String) -> List<IpInfo> {

    override fun invoke(host: String): List<IpInfo> {
        return owner.getDelegate().lookup(host).map {
            IpInfo(
                host = this.host,
                dnsType = DnsType.TYPE_LOCAL.value(),
                inetAddress = it,
                inetList = CopyOnWriteArrayList<InetAddress>().apply {  add(it)  }
            )
        }
    }

}
