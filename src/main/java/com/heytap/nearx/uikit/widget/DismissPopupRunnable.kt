/*
 * Dismisses the touch search view's popup if it is currently showing; any exception, including a
 * missing popup, goes to ErrorReporter instead of propagating.
 */
package com.heytap.nearx.uikit.widget

import com.heytap.nearx.uikit.log.ErrorReporter

internal class DismissPopupRunnable(private val touchSearchView: NearTouchSearchView) : Runnable {

    override fun run() {
        try {
            val popupWindow = this.touchSearchView.popupWindow
            if (popupWindow != null) {
                if (popupWindow.isShowing) {
                    this.touchSearchView.popupWindow!!.dismiss()
                }
            } else {
                // A null popup is turned into an exception so it reaches the same reporting path.
                throw NullPointerException()
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }

    }
}
