package sdk.network.common.model

/**
 * Stand-in for the vendor network SDK's DNS source: the system resolver, HTTP DNS, or the
 * all-network HTTP DNS probe.
 */
enum class DnsType(private val code: Int) {
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2);

    fun value(): Int = code

    companion object {
        /**
         * Unknown codes count as the system resolver.
         */
        @JvmStatic
        fun from(value: Int): DnsType = values().firstOrNull { it.code == value } ?: TYPE_LOCAL
    }
}
