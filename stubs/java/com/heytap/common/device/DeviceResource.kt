package com.heytap.common.device

import shared.common.core.config.DnsConfig

/**
 * Stand-in for the vendor network SDK's device facts: the carrier the device is on.
 */
class DeviceResource(val carrier: String?) : DnsConfig()
