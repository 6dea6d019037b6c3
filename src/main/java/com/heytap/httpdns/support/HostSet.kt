/*
 * A single process-wide set of host names backed by a copy-on-write set, so iteration works on a
 * snapshot; each override only passes through to the parent.
 */
package com.heytap.httpdns.support

import java.util.concurrent.CopyOnWriteArraySet

internal object HostSet : CopyOnWriteArraySet<String>() {
    override fun contains(host: String): Boolean {
        return super.contains(host)
    }

    override val size: Int
        get() = super.size

    override fun remove(element: String): Boolean {
        return super.remove(element)
    }
}
