/*
 * Accepts only files named exactly TapManifest and rejects a null path.
 */
package com.heytap.nearx.cloudconfig.configfile

import java.io.File
import java.io.FileFilter

object ManifestFileFilter : FileFilter {

    override fun accept(pathname: File?): Boolean {
        return pathname?.name == "TapManifest"
    }
}
