/*
 * Registers each new instance with the shared ListenerRegistry as a DNS event listener upon
 * construction.
 */
package com.heytap.okhttp.extension

import com.heytap.httpdns.ListenerRegistry
import okhttp3.OkHttpClient
import com.heytap.common.api.DnsEventListener

/**
 * 监听dns数据的变化
 */
internal class DnsClientRegistrar(private val client: OkHttpClient) : DnsEventListener {

    init {
        ListenerRegistry.addListener(this)
    }

}
