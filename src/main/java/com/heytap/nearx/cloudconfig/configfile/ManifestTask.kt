/*
 * A ConfigLoader from SourceDownRet to PluginManifest, built around the given ConfigMapper.
 */
package com.heytap.nearx.cloudconfig.configfile

import com.heytap.nearx.cloudconfig.bean.PluginManifest
import com.heytap.nearx.cloudconfig.core.ConfigMapper

class ManifestTask(p: ConfigMapper) : ConfigLoader<SourceDownRet, PluginManifest>(p)
