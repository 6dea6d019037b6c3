/*
 * Turns the activity result of a file picker into the Uri array a page's file input waits for,
 * calling uploadMsgs once on every path.
 */
package com.heytap.webview.extension.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.heytap.webview.extension.jsapi.ActivityResultListener
import com.heytap.webview.extension.utils.FileChooserUtils

/**
 * Hands the files picked for a page's file input to its callback; null when nothing was picked.
 */
internal class ShowFileChooserCallback(
    private val fileChooser: FileChooserUtils.FileChooser,
    private val context: Context,
    private val client: WebChromeClient,
    private val params: FileChooserParams,
    private val uploadMsgs: ValueCallback<Array<Uri>>
) : ActivityResultListener {
    override fun onActivityResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            uploadMsgs.onReceiveValue(null)
            return
        }
        val clip = intent?.clipData
        // Multiple picks arrive as clip data, one Uri per item, so three files give a
        // three-element array; a single pick comes as the intent's data; anything else is left to
        // FileChooserParams.parseResult.
        val uris = when {
            clip != null -> Array(clip.itemCount) { clip.getItemAt(it).uri }
            intent?.data != null -> arrayOf(intent.data!!)
            else -> FileChooserParams.parseResult(resultCode, intent)
        }
        uploadMsgs.onReceiveValue(uris)
    }
}
