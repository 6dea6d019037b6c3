/*
 * Wraps a request body so its bytes are written through an UploadMeterSink that uses this body's
 * detector and limiter; length and type come unchanged from the wrapped body.
 */
package com.heytap.okhttp.extension.factory

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Sink
import okio.buffer

class MeteredRequestBody(
        private val requestBody: RequestBody,
        internal val speedDetector: SpeedDetector,
        internal val speedManager: SpeedLimiter) : RequestBody() {
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    /**
     * Each call builds a new meter sink, so detection state starts over for every write. The flush
     * pushes the buffered bytes through the meter before the call returns.
     */
    override fun writeTo(sink: BufferedSink) {
        val bufferedSink: BufferedSink = obtainForwardingSink(sink).buffer()
        requestBody.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    private fun obtainForwardingSink(socket: Sink): Sink {
        return UploadMeterSink(this, socket)
    }
}
