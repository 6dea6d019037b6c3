package com.heytap.common.api

/**
 * Stand-in for the vendor network SDK's DNS change listener (marker interface).
 */
interface DnsEventListener
