/*
 * Accepts a file name only if it starts, case-sensitively, with the fixed lead-in plus the md5 hex
 * of the store's product key and "_". The one exception is the store's own prefs name plus ".xml",
 * which is rejected.
 */
package com.heytap.nearx.cloudconfig.request

import com.coloros.cloud.util.CloudUtils3
import java.io.File
import java.io.FilenameFilter

/**
 * 文件名过滤器
 *
 */
internal class CloudConfigFileFilter(private val dirConfig: LocalConfigStore) : FilenameFilter {

    override fun accept(dir: File, name: String): Boolean {
        //以"CloudConfig@Nearx_{md5}_"开头，且不是"{prefsName}.xml"文件

        return (name.startsWith("CloudConfig@Nearx_${CloudUtils3.md5Hex(dirConfig.productKeyOf())}_", false)
                && (name != dirConfig.prefsNameOf() + ".xml"))
    }
}
