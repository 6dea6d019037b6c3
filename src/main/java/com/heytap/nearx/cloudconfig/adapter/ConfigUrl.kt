/*
 * Config source that always returns the URL given at construction; setArea does nothing, so the
 * controller's area never alters it.
 */
package com.heytap.nearx.cloudconfig.adapter

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.core.ConfigSource

/**
 * Description : config source with a fixed url
 */
class ConfigUrl(private val configUrl: String) :
        ConfigSource {

    override fun setArea(cloudConfig: CloudConfigCtrl) {}

    override fun getUrl(): String = configUrl

}
