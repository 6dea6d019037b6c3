/*
 * Wraps an optional delegate OkHttp event listener and, for most events, forwards it to the
 * delegate, reports it through an optional EventReporter wrapped in a CallHolder, and stamps the
 * matching phase on the call's timing session. When a call carries trace info, it also builds
 * per-attempt lists of DNS, connect, TLS, request and response durations, padding with zeros so
 * the lists stay index-aligned across retries and redirects. DNS, connect and TLS durations are
 * buffered in instance fields between events and copied into the lists when a connection is
 * acquired, a connect fails or the call fails. The connectFailed flag, set on connect failure and
 * cleared at DNS start and request header start, keeps callFailed from recording an attempt that
 * connectFailed already recorded. Results go to the optional MetricsListener: QUIC calls get extra
 * end and response-header notifications, and 3xx responses reset the timers instead of finishing
 * the trace.
 */
package com.heytap.okhttp.extension

import android.os.SystemClock
import com.coloros.cloud.util.CloudUtils3.emptyIfNull
import com.coloros.cloud.util.CloudUtils3.unboxOrZero
import com.heytap.okhttp.extension.metrics.getCallId
import com.heytap.okhttp.extension.metrics.getCallSession
import com.heytap.okhttp.extension.metrics.getTraceInfo
import com.heytap.okhttp.extension.metrics.setNetworkType
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.RealCall
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import net.common.core.EventType
import net.common.core.model.AttachInfo
import net.common.core.model.CallTimings
import net.common.core.model.DnsType
import net.common.core.event.EventReporter
import net.common.stat.trace.metrics.MetricsListener
import net.common.stat.trace.metrics.data.ConnectionMetrics

/**
 * 指标事件监听器
 * delegate 代理监听器
 * eventReporter 事件上报
 * metricsListener 链路耗时统计已经整理工作
 */
class MetricsEventListener internal constructor(private val delegate: EventListener?,
        private val eventReporter: EventReporter?, private val metricsListener: MetricsListener?) : EventListener() {

    // 下面是链路耗时变量
    private var dnsDuration = 0L
    /**
     * Set at connectEnd from the session's connect start and end (clamped), copied into
     * connectTimes by recordTimings or connectFailed, and zeroed on a 3xx response.
     */
    private var connectDuration = 0L
    /**
     * Set at secureConnectEnd; like the other buffered durations it is not cleared after being
     * written, only on a 3xx response.
     */
    private var secureConnectDuration = 0L
    /**
     * True once connectFailed has written this attempt's entries; callFailed then skips writing
     * them again. Cleared at requestHeadersStart, and at dnsStart when trace info exists.
     */
    private var connectFailed = false
    /**
     * Compared by exact, case-sensitive string equality in isQuic.
     */
    private val QUIC_PROTOCOL_NAME = "QUIC"

    /**
     * Stamps the session's end time, then for QUIC traces only stores the total call duration and
     * notifies the metrics listener of success; other protocols get no onCallEnd here.
     */
    override fun callEnd(call: Call) {
        delegate?.callEnd(call)
        eventReporter?.report(EventType.CALL_END, CallHolder(call))
        val session = getCallSession(call)
        session?.callEnd()
        val info = getTraceInfo(call)
        if (info != null && isQuic(info.protocol())) {
            val callTimings = getCallSession(call)
            if (callTimings != null) {
                // Raw difference, not clamped by elapsedTime: start 1000 and end 1450 give 450.
                val callDuration = callTimings.callEndTime() - callTimings.callStartTime()
                info.setCallDuration(callDuration)
                metricsListener?.let { it.onCallEnd(info, true) }
            }
        }
    }

    override fun callStart(call: Call) {
        delegate?.callStart(call)
        eventReporter?.report(EventType.CALL_START, CallHolder(call))
        val session = getCallSession(call)
        session?.callStart()
        // The cast expects every call to be a RealCall; any other Call implementation throws
        // ClassCastException here.
        val realCall = call as RealCall
        val url = realCall.request().url()
        // Without a metrics listener the method ends once the session has been started.
        if (metricsListener == null) return
        url.host()
        url.b()
        realCall.request().networkType()
        // with a metrics listener set, this path always fails
        throw NullPointerException()
    }

    override fun c(call: Call) {
        delegate?.c(call)
    }

    override fun requestBodyStart(call: Call) {
        delegate?.requestBodyStart(call)
        eventReporter?.report(EventType.REQUEST_BODY_START, CallHolder(call))
        val session = getCallSession(call)
        session?.requestBodyStart()
    }

    override fun requestHeadersStart(call: Call) {
        delegate?.requestHeadersStart(call)
        eventReporter?.report(EventType.REQUEST_HEADER_START, CallHolder(call))
        val session = getCallSession(call)
        session?.requestHeadersStart()
        // Reaching request headers means a connection is in place, so any connect-failure flag
        // left from an earlier route attempt is cleared before this attempt can fail.
        connectFailed = false
    }

    override fun responseBodyStart(call: Call) {
        delegate?.responseBodyStart(call)
        eventReporter?.report(EventType.RESPONSE_BODY_START, CallHolder(call))
        val session = getCallSession(call)
        session?.responseBodyStart()
    }

    override fun responseHeadersStart(call: Call) {
        delegate?.responseHeadersStart(call)
        eventReporter?.report(EventType.RESPONSE_HEADER_START, CallHolder(call))
        val session = getCallSession(call)
        session?.responseHeadersStart()
        val info = getTraceInfo(call) ?: return
        val callTimings = getCallSession(call) ?: return
        // requestCount is how far request entries lag behind connect entries. A gap of 2 means an
        // earlier attempt never got a request time, so a 0 is inserted first: connectTimes size 3
        // and requestTimes size 1 gives 0 added, then this attempt's time, leaving 3.
        val requestCount = info.connectTimes().size - info.requestTimes().size
        if (requestCount == 2) {
            info.requestTimes().add(0L)
        }
        // Request time runs from request start to response start, clamped to 0 if the timestamps
        // are reversed.
        info.requestTimes()
                .add(elapsedTime(callTimings.requestStartTime(), callTimings.responseStartTime()))
    }

    override fun secureConnectStart(call: Call) {
        delegate?.secureConnectStart(call)
        eventReporter?.report(EventType.SECURE_CONNECT_START, CallHolder(call))
        val session = getCallSession(call)
        session?.secureConnectStart()
    }

    override fun a(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy
    ) {
        delegate?.a(call, inetSocketAddress, proxy)
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        delegate?.connectStart(call, inetSocketAddress, proxy)
        eventReporter?.report(EventType.CONNECTION_START, CallHolder(call), inetSocketAddress, proxy)
        val session = getCallSession(call)
        session?.connectStart()
    }

    /**
     * Treats failure as the end of the call: stamps the end time, notifies onFailure and, unless
     * connectFailed already recorded this attempt, appends the buffered DNS, connect and TLS times
     * plus a request time and a 0 response time.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        delegate?.callFailed(call, ioe)
        eventReporter?.report(EventType.CALL_FAILED, CallHolder(call), ioe)
        val session = getCallSession(call)
        session?.callEnd()
        val info = getTraceInfo(call)
        if (info != null) {
            val metricsListener = metricsListener
            metricsListener?.onFailure(info, ioe)
            // An unknown host fails before any connection sets a protocol, so "HTTP" is recorded
            // for this attempt.
            if (ioe is UnknownHostException) {
                info.protocols().add("HTTP")
            }
            if (!connectFailed) {
                getCallSession(call)?.let { callTimings ->
                    recordTimings(info, callTimings)
                    val requestCount = info.connectTimes().size - info.requestTimes().size
                    if (requestCount == 2) {
                        info.requestTimes().add(0L)
                    }
                    info.requestTimes()
                            .add(elapsedTime(callTimings.requestStartTime(), callTimings.responseStartTime()))
                    // Same alignment padding as for request times, applied to responses; the
                    // failed attempt's own response time is 0.
                    if (info.requestTimes().size - info.responseTimes().size == 2) {
                        info.responseTimes().add(0L)
                    }
                    info.responseTimes().add(0L)
                }
            }
            // Reported as unsuccessful; QUIC traces also get onCallEnd with a failure flag,
            // matching the notification callEnd sends on success.
            metricsListener?.onResult(info, false)
            if (isQuic(info.protocol())) {
                metricsListener?.onCallEnd(info, false)
            }
        }
    }

    /**
     * Writes the buffered DNS, connect and TLS durations as this attempt's entries, then the
     * negotiated protocol, and, with a metrics listener, the peer IP tagged with the DNS type code
     * as "ip:code", the incremented IP count and the route's network type.
     */
    override fun connectionAcquired(
            call: Call,
            connection: Connection
    ) {
        delegate?.connectionAcquired(call, connection)
        setNetworkType(call, connection.route().address().network)
        // 事件上报 连接获取成功事件上报
        eventReporter?.report(
                EventType.CONNECTION_ACQUIRED, CallHolder(call),
                connection.route().socketAddress() ?: ""
        )
        getTraceInfo(call)?.also {
            val session = getCallSession(call)
            session?.let { callTimings ->
                this.recordTimings(it, callTimings)
            }
            val dnsCode = connection.route().d
            it.setProtocol(connection.protocol()?.name.emptyIfNull())
            it.protocols().add(it.protocol())
            if (metricsListener != null) {
                val ip = connection.route().socketAddress().address?.hostAddress.emptyIfNull()
                val dnsType = DnsType.from(dnsCode)
                val networkType = connection.route().address().network
                it.ipAddresses().add(ip + ":" + dnsType.code())
                it.setIpCount(it.getIpCount() + 1)
                it.getNetworkInfo().getNetworkTypes().add(networkType.name)
            }
            // Replaces the domain set in dnsStart with the address's host name when one is
            // available; InetAddress.getHostName may perform a reverse lookup if the address was
            // created without a name.
            connection.route().socketAddress().address?.hostName?.let { host ->
                it.setDomain(host)
            }
        }
        // The peer IP is copied onto the request's AttachInfo tag whenever the request carries
        // one, whether or not trace info exists.
        val ip = connection.route().socketAddress().address?.hostAddress.emptyIfNull()
        val request = (call as RealCall).request()
        request.tag(AttachInfo::class.java)?.let { attachInfo ->
            attachInfo.setIp(ip.emptyIfNull())
        }
    }

    override fun connectionReleased(
            call: Call,
            connection: Connection
    ) {
        delegate?.connectionReleased(call, connection)
        eventReporter?.report(EventType.CONNECTION_RELEASED, CallHolder(call), connection)
    }

    override fun connectEnd(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?
    ) {
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // A null protocol is reported as a plain Any() object.
        eventReporter?.report(
                EventType.CONNECTION_END,
                CallHolder(call),
                inetSocketAddress,
                proxy,
                protocol ?: Any(),
                (call as RealCall).request().url().toString()
        )
        val session = getCallSession(call)
        session?.connectEnd()
        getTraceInfo(call)?.also {
            getCallSession(call)?.let { timings ->
                connectDuration = elapsedTime(timings.connectStartTime(), timings.connectEndTime())
                it.setConnectDuration(timings.connectEndTime() - timings.connectStartTime())
            }
        }
    }

    override fun connectFailed(
            call: Call,
            inetSocketAddress: InetSocketAddress,
            proxy: Proxy,
            protocol: Protocol?,
            ioe: IOException
    ) {
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventReporter?.report(EventType.CONNECTION_FAILED, CallHolder(call), inetSocketAddress, proxy, ioe)
        getCallSession(call)?.connectFailed()
        val info = getTraceInfo(call) ?: return
        // Flags the attempt so callFailed will not record it a second time; the buffered durations
        // are written now, with request and response times of 0 since no exchange took place.
        connectFailed = true
        info.dnsTimes().add(dnsDuration)
        info.connectTimes().add(connectDuration)
        info.secureConnectTimes().add(secureConnectDuration)
        info.requestTimes().add(0L)
        // Keeps responseTimes aligned with requestTimes: a gap of 2 first adds a 0 for an earlier
        // attempt.
        if (info.requestTimes().size - info.responseTimes().size == 2) {
            info.responseTimes().add(0L)
        }
        info.responseTimes().add(0L)
        // Without a negotiated protocol the attempt is labeled "HTTP".
        info.setProtocol(protocol?.name ?: "HTTP")
        info.protocols().add(info.protocol())
        // Here the DNS type code is derived from the call's id value instead of from a route.
        val code = getCallId(call).unboxOrZero()
        val dnsType = DnsType.from(code)
        if (metricsListener != null) {
            val ip = inetSocketAddress.address?.hostAddress.emptyIfNull()
            info.ipAddresses().add(ip + ":" + dnsType.code())
            info.setIpCount(info.getIpCount() + 1)
        }
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        delegate?.secureConnectEnd(call, handshake)
        eventReporter?.report(
                EventType.SECURE_CONNECT_END,
                CallHolder(call),
                handshake ?: Any(),
                (call as RealCall).request().url().toString()
        )
        (getCallSession(call))?.let {
            it.secureConnectEnd()
            getTraceInfo(call)?.also {
                getCallSession(call)?.let { timings ->
                    secureConnectDuration =
                            elapsedTime(timings.secureConnectStartTime(), timings.secureConnectEndTime())
                }
            }
        }
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        delegate?.responseHeadersEnd(call, response)
        eventReporter?.report(EventType.RESPONSE_HEADER_END, CallHolder(call), response)
        val session = getCallSession(call)
        session?.responseHeadersEnd()
        val request = (call as RealCall).request()
        // The status code goes to the request's AttachInfo tag even when there is no trace info.
        val responseCode = response.code().unboxOrZero()
        request.tag(AttachInfo::class.java)?.let { attachInfo ->
            attachInfo.setResponseCode(responseCode)
        }
        getTraceInfo(call)?.also { info ->
            val code = response.code().unboxOrZero()
            metricsListener?.let {
                // The protocol is read and set back unchanged around appending "Code-<n>" to both
                // request and response info.
                val protocol = info.protocol()
                info.requestInfo().append("Code-$code")
                info.responseInfo().append("Code-$code")
                info.setProtocol(protocol)
            }
            getCallSession(call)?.let { callTimings ->
                if (isQuic(info.protocol())) {
                    // For QUIC the response duration spans request start to response end,
                    // unclamped, and onResponseHeaders is sent with success.
                    info.setResponseDuration(
                            callTimings.responseEndTime() - callTimings.requestStartTime()
                    )
                    metricsListener?.let { it.onResponseHeaders(info, true) }
                }
                // A gap of 2 between request and response entries adds a 0 before this attempt's
                // response time, from response start to response end.
                val requestCount = info.requestTimes().size - info.responseTimes().size
                if (requestCount == 2) {
                    info.responseTimes().add(0L)
                }
                info.responseTimes().add(
                        elapsedTime(callTimings.responseStartTime(), callTimings.responseEndTime())
                )
            }
            // A 3xx status is treated as an intermediate hop: the buffered durations and the
            // per-hop trace fields are cleared and the start time restarted, while the per-attempt
            // lists keep their entries. Any other code ends the trace with onResult(true) and
            // complete set to true.
            if (code in 300..399) {
                dnsDuration = 0L
                connectDuration = 0L
                secureConnectDuration = 0L
                // Android uptime clock, counted from boot without deep sleep.
                info.setStartTime(SystemClock.uptimeMillis())
                info.setProtocol("")
                info.setDnsDuration(0L)
                info.setConnectDuration(0L)
                info.setResponseDuration(0L)
                info.responseInfo().setLength(0)
            } else {
                metricsListener?.let { it.onResult(info, true) }
                info.setComplete(true)
            }
        }
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        delegate?.requestHeadersEnd(call, request)
        eventReporter?.report(EventType.REQUEST_HEADER_END, CallHolder(call), request)
        val session = getCallSession(call)
        session?.requestHeadersEnd()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        delegate?.requestBodyEnd(call, byteCount)
        eventReporter?.report(EventType.REQUEST_BODY_END, CallHolder(call), byteCount)
        val session = getCallSession(call)
        session?.requestBodyEnd()
    }

    override fun dnsStart(call: Call, domainName: String) {
        delegate?.dnsStart(call, domainName)
        eventReporter?.report(EventType.DNS_START, CallHolder(call), domainName)
        val session = getCallSession(call)
        session?.dnsStart()
        getTraceInfo(call)?.let {
            // Clears the connect-failure flag for the new lookup and records the requested domain,
            // both only when trace info exists.
            connectFailed = false
            it.setDomain(domainName)
        }
    }

    override fun dnsEnd(
            call: Call,
            domainName: String,
            inetAddressList: List<InetAddress>
    ) {
        delegate?.dnsEnd(call, domainName, inetAddressList)
        eventReporter?.report(
                EventType.DNS_END, CallHolder(call), domainName, inetAddressList
        )
        val session = getCallSession(call)
        session?.dnsEnd()
        getTraceInfo(call)?.also {
            getCallSession(call)?.let { callTimings ->
                dnsDuration = elapsedTime(callTimings.dnsStartTime(), callTimings.dnsEndTime())
                it.setDnsDuration(callTimings.dnsEndTime() - callTimings.dnsStartTime())
            }
        }
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        delegate?.responseBodyEnd(call, byteCount)
        eventReporter?.report(EventType.RESPONSE_BODY_END, CallHolder(call), byteCount)
        val session = getCallSession(call)
        session?.responseBodyEnd()
    }

    override fun a(call: Call, flag: Boolean) {
        delegate?.a(call, flag)
    }

    override fun a(call: Call, flag: Boolean, response: Response) {
        delegate?.a(call, flag, response)
    }

    /**
     * Appends one entry to each of the DNS, connect and TLS lists from the buffered fields. The
     * fields are not reset, so a later attempt without new DNS or TLS events repeats the earlier
     * values.
     */
    private fun recordTimings(info: ConnectionMetrics, callTimings: CallTimings) {
        info.dnsTimes().add(dnsDuration)
        info.connectTimes().add(connectDuration)
        info.secureConnectTimes().add(secureConnectDuration)
    }

    /**
     * True only for the exact string "QUIC"; an empty protocol, as set after a redirect, is false.
     */
    private fun isQuic(protocol: String): Boolean {
        return protocol == QUIC_PROTOCOL_NAME
    }

    // 时间差，开始晚于结束时记为0
    private fun elapsedTime(start: Long, end: Long): Long {
        // For example (100, 340) gives 240 and (340, 100) gives 0.
        return if (start > end) 0L else end - start
    }

}
