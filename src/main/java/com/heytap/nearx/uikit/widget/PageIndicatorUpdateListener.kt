/*
 * On each animation frame, moves the indicator rect's edges from their start positions toward
 * leftOffset and rightOffset by the animated fraction. Frames that arrive while dragging are
 * ignored.
 */
package com.heytap.nearx.uikit.widget

import android.animation.ValueAnimator

internal class PageIndicatorUpdateListener(private val indicator: NearPageIndicator) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val current = animation.animatedValue as Float
        if (!indicator.isDragging) {
            val leftOffset = indicator.startLeft - indicator.leftOffset
            val rightOffset = indicator.startRight - indicator.rightOffset
            // Example: startLeft 100, leftOffset 40 and current 0.5 give a distance of 60 and
            // newLeft = 100 - 30 = 70.
            val newLeft = indicator.startLeft - leftOffset * current
            val newRight = indicator.startRight - rightOffset * current
            // Each edge is clamped to stay at least indicatorSize away from the rect's current
            // opposite edge.
            var left = if (newLeft > indicator.indicatorRect.right - indicator.indicatorSize) {
                indicator.indicatorRect.right - indicator.indicatorSize
            } else {
                newLeft
            }
            var right = if (newRight < indicator.indicatorRect.left + indicator.indicatorSize) {
                indicator.indicatorRect.left + indicator.indicatorSize
            } else {
                newRight
            }
            // A one-direction move changes only one edge, the right edge when moving right and the
            // left edge otherwise. A move in both directions sets both edges.
            if (!indicator.isBothDirections) {
                if (indicator.isRightDirection) {
                    indicator.indicatorRect.right = right
                } else {
                    indicator.indicatorRect.left = left
                }
            } else {
                indicator.indicatorRect.left = left
                indicator.indicatorRect.right = right
            }
            indicator.invalidate()
        }
    }
}
