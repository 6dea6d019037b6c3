/*
 * Sends a click on the page indicator to its page-click listener with this page's index, unless
 * the indicator is animating; before the call it clears isScrolling and marks a click as pending.
 */
package com.heytap.nearx.uikit.widget

import android.view.View

internal class PageIndicatorClickListener(
    private val indicator: NearPageIndicator,
    private val pageIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val standardListener = indicator.onPageClickListener
        if (standardListener != null && !indicator.isAnimating) {
            indicator.isScrolling = false
            indicator.isClickPending = true
            standardListener.onPageClick(pageIndex)
        }
    }
}
