/*
 * Brackets an indicator animation. Start ends dragging and records the rect's edges as start
 * positions, and end records targetLeft as the new startLeft.
 */
package com.heytap.nearx.uikit.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class PageIndicatorAnimatorListener(private val indicator: NearPageIndicator) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Unless a drag has begun in the meantime, the rect is cut back to one indicatorSize wide
        // from its left edge and redrawn.
        if (!indicator.isDragging) {
            indicator.indicatorRect.right = indicator.indicatorRect.left + indicator.indicatorSize
            indicator.settled = false
            indicator.animating = true
            indicator.invalidate()
        }
        // Scrolling is cleared whether or not a drag took over.
        indicator.isScrolling = false
        indicator.startLeft = indicator.targetLeft
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        indicator.isDragging = false
        indicator.startLeft = indicator.indicatorRect.left
        indicator.startRight = indicator.indicatorRect.right
    }
}
