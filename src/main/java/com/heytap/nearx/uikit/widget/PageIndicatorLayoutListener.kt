/*
 * One-shot layout listener. After the first global layout it unregisters itself, then seeds the
 * indicator's startRight from indicatorX.
 */
package com.heytap.nearx.uikit.widget

import android.view.ViewTreeObserver

internal class PageIndicatorLayoutListener(private val indicator: NearPageIndicator) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        indicator.viewTreeObserver.removeOnGlobalLayoutListener(this)
        indicator.startRight = indicator.indicatorX
    }
}
