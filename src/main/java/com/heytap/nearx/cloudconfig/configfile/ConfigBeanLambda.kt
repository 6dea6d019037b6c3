/*
 * Supplies a ConfigFileDecompressor's ConfigItem to its lazy configBean and throws a
 * NullPointerException when the download result has none.
 */
package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.ConfigItem

internal class ConfigBeanLambda(private val decompressor: ConfigFileDecompressor) : Function0<ConfigItem?> {
    override fun invoke(): ConfigItem {
        return ConfigFileDecompressor.getData(decompressor).updateConfig!!
    }
}
