package com.heytap.nearx.uikit.internal.widget

import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

/**
 * Theme-specific look of a loading switch: its default style, the show/hide animations of the
 * loading indicator and how the indicator is drawn.
 */
interface LoadingSwitchDelegate {
    fun getStyleResId(): Int

    fun <T : View> initAnimator(target: T)

    fun show(bean: LoadingState)

    fun hide(bean: LoadingState)

    fun draw(canvas: Canvas, bean: LoadingState, circleRectF: RectF)
}
