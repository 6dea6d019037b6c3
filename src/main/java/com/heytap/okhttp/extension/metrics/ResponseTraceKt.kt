/*
 * Passes this call's CallTimings, which may be null, to the m of a non-null response.
 */
package com.heytap.okhttp.extension.metrics

import okhttp3.Call
import okhttp3.Response

fun Call?.attachResponseInfo(response: Response?) {
  response?.m?.onCallTimings(CallTraceKt.getCallSession(this))

}
