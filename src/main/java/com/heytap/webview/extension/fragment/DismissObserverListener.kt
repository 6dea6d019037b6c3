/*
 * When the dialog is dismissed, removes the given observer from the chrome client's fragment.
 */
package com.heytap.webview.extension.fragment

import android.content.DialogInterface

internal class DismissObserverListener(
    private val client: WebChromeClient,
    private val observer: ShowWithCancelOnDestroyObserver
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        client.fragment.removeObserver(observer)
    }
}
