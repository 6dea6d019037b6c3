package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class DiscreteFractionAnimatorListener(
    private val seekBar: NearDiscreteSeekBar
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        var animatedValue = animation.animatedValue as Float
        seekBar.run {
            animatedThumbX = animatedValue

            // animatedThumbX keeps the raw value, and the thumb gets a blend with clampedX.
            // With factor 0.5, raw 100 and clamped 80, this gives 90.
            animatedValue =
                animatedThumbX * NearDiscreteSeekBar.ANIM_FACTOR + clampedX * (1 - NearDiscreteSeekBar.ANIM_FACTOR)
            thumbX = animatedValue

            invalidate()
            // 小拖动换点
            val index = xToIndex(thumbX)
            // Notifies and ticks only when the blended x reaches a new index; movement within one
            // step stays silent.
            if (currentThumbIndex != index) {
                currentThumbIndex = index
                onSeekStart()
                hapticTick()
            }
        }
    }

}
