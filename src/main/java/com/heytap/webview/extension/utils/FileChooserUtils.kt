package com.heytap.webview.extension.utils

import android.content.Context
import android.content.Intent
import android.provider.MediaStore

/**
 * Extra intents offered beside a page's file picker: the camera when the page asks for capture
 * and accepts images or video.
 */
object FileChooserUtils {

    class FileChooser(val initialIntents: Array<Intent>)

    @JvmStatic
    fun create(context: Context, acceptTypes: Array<String>?, captureEnabled: Boolean): FileChooser {
        val intents = mutableListOf<Intent>()
        if (captureEnabled) {
            val types = acceptTypes.orEmpty().filter { it.isNotBlank() }
            val any = types.isEmpty()
            if (any || types.any { it.startsWith("image") }) {
                intents.add(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            }
            if (any || types.any { it.startsWith("video") }) {
                intents.add(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
            }
        }
        return FileChooser(intents.filter { it.resolveActivity(context.packageManager) != null }.toTypedArray())
    }
}
