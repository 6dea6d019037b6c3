package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.CloudConfig2

interface ConfigSource {
    /**
     * Nullable, so callers must handle a missing URL.
     */
    fun getUrl(): String?

    fun setArea(config: CloudConfig2)
}
