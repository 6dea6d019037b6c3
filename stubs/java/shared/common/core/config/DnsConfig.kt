package shared.common.core.config

/**
 * Stand-in for the vendor network SDK's DNS configuration base.
 */
open class DnsConfig
