package com.heytap.webview.extension.fragment

import android.webkit.JsResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Cancels a pending JsResult when the fragment is destroyed while its dialog still shows, so the
 * page's script does not stay blocked.
 */
internal class ShowWithCancelOnDestroyObserver(private val result: JsResult) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            result.cancel()
        }
    }
}
