/*
 * Supplies a nullable URL and takes the controller through setArea.
 */
package com.heytap.nearx.cloudconfig.core

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

interface ConfigSource {
    fun getUrl(): String?

    fun setArea(config: CloudConfigCtrl)
}
