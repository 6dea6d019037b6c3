/*
 * Singleton registry that holds DnsEventListener instances through weak references, so registering
 * a listener does not keep it alive.
 */
package com.heytap.httpdns

import com.heytap.common.api.DnsEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object ListenerRegistry : DnsEventListener {

    /**
     * CopyOnWriteArrayList lets iteration run without locking while other threads add listeners.
     */
    private val listeners = CopyOnWriteArrayList<WeakReference<DnsEventListener>>()

    fun addListener(listener: DnsEventListener) {
        listeners.add(WeakReference(listener))
    }


}
