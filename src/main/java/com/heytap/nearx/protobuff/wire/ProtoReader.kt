package com.heytap.nearx.protobuff.wire

import okio.BufferedSource

/**
 * Reads protobuf messages field by field: [beginMessage] enters a length-delimited message (the
 * outermost one is the whole source), [nextTag] gives the next field number (-1 at the end of
 * the message) and [endMessage] leaves it.
 */
class ProtoReader(private val source: BufferedSource) {
    private var pos = 0L
    private var limit = Long.MAX_VALUE
    private var depth = 0

    private fun readVarint(): Long {
        var shift = 0
        var result = 0L
        while (true) {
            val b = source.readByte().toInt() and 0xFF
            pos++
            result = result or ((b and 0x7F).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
    }

    /** Returns the token to hand to [endMessage]. */
    fun beginMessage(): Long {
        val token = limit
        if (depth > 0) {
            val length = readVarint()
            limit = pos + length
        }
        depth++
        return token
    }

    fun nextTag(): Int {
        if (pos >= limit || (limit == Long.MAX_VALUE && source.exhausted())) {
            return -1
        }
        return (readVarint() ushr 3).toInt()
    }

    fun endMessage(token: Long) {
        depth--
        if (limit != Long.MAX_VALUE && pos < limit) {
            source.skip(limit - pos)
            pos = limit
        }
        limit = token
    }
}
