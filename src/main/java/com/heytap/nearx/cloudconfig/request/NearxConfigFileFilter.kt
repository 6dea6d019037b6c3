/*
 * Accepts a name only if the whole of it is the fixed lead-in, the prefix, "@" and one or more
 * digits. A name ending "@12" passes; "@12.bak" and a bare "@" fail.
 */
package com.heytap.nearx.cloudconfig.request

import java.io.File
import java.io.FilenameFilter

/**
 * 文件名过滤器
 *
 */
internal class NearxConfigFileFilter(private val prefix: String) : FilenameFilter {

    override fun accept(dir: File, name: String): Boolean {
        //匹配 "Nearx_{prefix}@{数字}" 格式的文件名
        return "^Nearx_${prefix}@\\d+$".toRegex().matches(name)
    }
}
