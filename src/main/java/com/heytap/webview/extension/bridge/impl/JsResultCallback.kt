/*
 * A shared receiver for JavaScript evaluation results that discards every result.
 */
package com.heytap.webview.extension.bridge.impl

import android.webkit.ValueCallback

internal object JsResultCallback : ValueCallback<String> {

    override fun onReceiveValue(t: String?) {
        // 占个位置
    }
}
