package com.heytap.webview.extension.fragment

import android.os.Bundle
import android.view.ViewGroup

/**
 * Shows the loading and error states of a WebExtFragment's page; the fragment and its
 * FragmentWebViewClient report the fragment lifecycle and the page load to it.
 */
interface PageStateHandler {
    fun onCreate(savedInstanceState: Bundle?)

    /**
     * [container] is the status layer the fragment's content view gave to its ViewReceiver.
     */
    fun onCreateView(container: ViewGroup, savedInstanceState: Bundle?)

    fun onLoadingStarted()

    fun onProgressChanged(progress: Int)

    fun onLoadFinished()

    fun onReceivedError(errorCode: Int, description: CharSequence?)

    fun onResume()

    fun onPause()

    fun onDestroy()
}
