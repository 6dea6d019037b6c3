/*
 * Wraps an OkHttp EventListener.Factory so that each call's listener from the wrapped factory is
 * combined, inside a MetricsEventListener, with the metrics sink and MetricsListener capability of
 * an optional HttpDnsService. Instances are built only through CallFactoryWrapper.wrap.
 */
package com.heytap.okhttp.extension

import sdk.network.core.service.dns.HttpDnsService
import sdk.network.core.service.metrics.MetricsListener
import okhttp3.Call
import okhttp3.EventListener

class CallFactoryAdapter private constructor(private val delegateFactory: EventListener.Factory, private val dnsService: HttpDnsService?):EventListener.Factory {

    fun getDelegateFactory(): EventListener.Factory {
        return delegateFactory
    }

    override fun create(call: Call): EventListener {
        // When no DNS service was given, both the capability and the metrics sink passed on are
        // null.
        var metricsListener =dnsService?.getCapability(MetricsListener::class.java)
        return MetricsEventListener(
            delegateFactory.create(call),
            dnsService?.getMetricsSink(),
            metricsListener
        )
    }

    object CallFactoryWrapper {
        @JvmStatic
        fun wrap(factory: EventListener.Factory, dnsService: HttpDnsService?): EventListener.Factory {
            // Rewrapping an adapter takes its inner factory, so adapters never nest and the newest
            // dnsService replaces the old one.
            return if(factory is CallFactoryAdapter) {
                CallFactoryAdapter(factory.delegateFactory, dnsService)
            } else {
                CallFactoryAdapter(factory, dnsService)
            }
        }
    }
}
