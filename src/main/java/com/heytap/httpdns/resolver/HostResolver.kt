/*
 * Looks up a host in two stores: resolveAddress asks the DNS address list for its address info,
 * and resolveDomain asks the domain unit cache for its unit name.
 */
package com.heytap.httpdns.resolver

import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsAddressList
import com.heytap.httpdns.domainUnit.DomainUnitCache

internal class HostResolver {

    /**
     * Both fields are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dnsList: DnsAddressList

    private lateinit var domainUnit: DomainUnitCache

    fun resolveAddress(host: String): AddressInfo? {
        return dnsList.getAddressInfo(host)
    }

    fun resolveDomain(host: String): String {
        return domainUnit.getDomainUnit(host)
    }
}
