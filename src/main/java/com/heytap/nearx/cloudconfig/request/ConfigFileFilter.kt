/*
 * Accepts only entries whose name fits the shared config name pattern, such as Nearx_abc@3.
 */
package com.heytap.nearx.cloudconfig.request

import java.io.File
import java.io.FileFilter

internal object ConfigFileFilter : FileFilter {

    override fun accept(pathname: File): Boolean {
        val name = pathname.name
        return  LocalConfigStore.getNamePattern().matches(input = name)
    }
}
