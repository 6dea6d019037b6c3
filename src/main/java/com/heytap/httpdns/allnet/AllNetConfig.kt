/*
 * Holds the enable check and listener lookup that HttpDnsCore.onAllNetResult uses.
 */
package com.heytap.httpdns.allnet

internal class AllNetConfig () {

    fun isEnabled() : Boolean {
        throw NullPointerException()
    }

    fun getListener() : AllNetCallback {
        throw NullPointerException()
    }
}
