/*
 * Applies each animation frame's value as a uniform X and Y scale on the text view. The animator
 * must produce Float values, or the cast fails.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.animation.ValueAnimator
import android.widget.TextView

class TextScaleListener(private val textView: TextView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val scale = valueAnimator.animatedValue as Float
        textView.scaleX = scale
        textView.scaleY = scale
    }
}
