/*
 * Runnable queued after IPs are marked. When the address has no available IP and the flag given as
 * fromFailed is false, it logs a warning and calls HttpDnsCore.onRefreshComplete.
 */
package com.heytap.httpdns

import com.heytap.httpdns.dnsList.AddressInfo

internal class RefreshDnsTask(
        private val core: HttpDnsCore,
        private val fromFailed: Boolean,
        private val addressInfo: AddressInfo,
        private val dnSet: String
) : Runnable{
    override fun run() {

        // In every other case run returns without doing anything.
        if (!addressInfo.isAddressAvailable()) {
            if (!fromFailed) {
                core.client.getStrategy()?.w("HttpDnsCore", "refresh dns dnSet $dnSet for has not available ip info")
                HttpDnsCore.onRefreshComplete(core)
                return
            }
        }

    }

}
