package sdk.network.core.service.dns

import com.heytap.common.Logger
import okhttp3.httpdns.IpInfo

/**
 * Stand-in for the vendor network SDK's HTTP-DNS service. There is no HTTP-DNS server here, so
 * every host is resolved by the local lookup the caller hands in; capabilities are the ones given
 * when the service is made.
 */
class HttpDnsService(
    private val capabilities: Map<Class<*>, Any> = emptyMap(),
    private val logger: Logger = Logger()
) {

    fun <T> getCapability(type: Class<T>): T? {
        return capabilities[type]?.let { type.cast(it) }
    }

    fun getIpList(host: String, port: Int, autoRefresh: Boolean, url: String, lookup: (String) -> List<IpInfo>): List<IpInfo> {
        return lookup(host).onEach { it.port = port }
    }

    fun getLogger(): Logger = logger
}
