/*
 * Immutable record of the sample ratio, update period and upload URL, mapped to cloud-config field
 * indexes 1, 2 and 3.
 */
package com.heytap.okhttp.trace

import androidx.annotation.Keep
import com.heytap.nearx.cloudconfig.meta.FieldIndex

@Keep
data class SampleRatioEntity(
        @FieldIndex(index = 1)
        val sampleRatio: Int = 0,
        @FieldIndex(index = 2)
        val updatePeriod: Int = 0,
        @FieldIndex(index = 3)
        val uploadUrl: String = ""
)
