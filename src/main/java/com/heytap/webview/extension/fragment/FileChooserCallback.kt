/*
 * Passes a file chooser activity's result to the WebView callback.
 */
package com.heytap.webview.extension.fragment

import android.app.Activity
import android.content.Intent
import android.webkit.ValueCallback
import android.net.Uri
import com.heytap.webview.extension.jsapi.ActivityResultListener

internal class FileChooserCallback(
    private val filePathCallback: ValueCallback<Uri>
) : ActivityResultListener {
    override fun onActivityResult(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            filePathCallback.onReceiveValue(intent?.data)
        } else {
            // Any result other than RESULT_OK, such as a cancel, still delivers null, so the
            // callback always receives a value.
            filePathCallback.onReceiveValue(null)
        }
    }
}
