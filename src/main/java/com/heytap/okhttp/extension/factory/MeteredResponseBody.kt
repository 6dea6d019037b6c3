/*
 * Wraps a response body so that reading its source goes through a DownloadMeterSource using this
 * body's detector and limiter; length and type come from the wrapped body.
 */
package com.heytap.okhttp.extension.factory

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Source
import okio.buffer

class MeteredResponseBody(
        private val responseBody: ResponseBody,
        internal val speedDetector: SpeedDetector,
        internal val speedManager: SpeedLimiter) : ResponseBody() {

    private var source: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength() ?: 0
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * The buffered meter source is built on the first call and returned on later ones, so every
     * reader shares one stream and one detection state.
     */
    override fun source(): BufferedSource {
        if (source == null) {
            source = obtainForwardingSource(responseBody.source()).buffer()
        }
        return source!!
    }

    private fun obtainForwardingSource(source: Source): Source {
        return DownloadMeterSource(this, source)
    }
}
