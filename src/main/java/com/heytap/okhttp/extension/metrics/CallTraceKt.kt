/*
 * Reads tracing and timing data from okhttp calls of type G and writes NETWORK_TYPE, DNS_TYPE and
 * error entries into their TraceRecorder. For any other Call, or a null one, the getters return
 * null and the writers do nothing.
 */
package com.heytap.okhttp.extension.metrics

import netlib.http.common.model.CallTimings
import netlib.http.common.model.NetworkType
import netlib.http.stat.trace.call.record.ConnectionMetrics
import netlib.http.stat.trace.call.record.TraceRecorder
import okhttp3.Call
import okhttp3.G

object CallTraceKt {

  @JvmStatic
  fun getTrace(call: Call): TraceRecorder? {
    return if (call is G) call.e else null
  }

  @JvmStatic
  fun getTraceInfo(call: Call): ConnectionMetrics? {
    return if (call is G) call.f else null
  }

  @JvmStatic
  fun getCallId(call: Call?): Int? {
    return if (call is G) {
      call.c()
    } else null
  }

  @JvmStatic
  fun getCallSession(call: Call?): CallTimings? {
    return if (call is G) {
      call.d
    } else null
  }

  @JvmStatic
  fun markFinished(call: Call) {
    if (call is G) call.e.finish()
  }

  @JvmStatic
  fun setNetworkType(call: Call, networkType: NetworkType?) {
    // A null network type leaves the recorder untouched.
    networkType?.let {
      getTrace(call)?.put("NETWORK_TYPE", it)
    }
  }

  @JvmStatic
  fun setDnsType(call: Call, types: Int) {
    getTrace(call)?.put("DNS_TYPE", types)
  }

  @JvmStatic
  fun putError(call: Call, key: String, e: Exception?) {
    // A null exception writes nothing under the given key.
    e?.let {
      getTrace(call)?.put(key, it)
    }
  }
}
