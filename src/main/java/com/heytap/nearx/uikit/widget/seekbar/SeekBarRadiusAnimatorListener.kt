/*
 * Feeds a NearSeekBar's thumb animation by copying four named Float values from the animator on
 * every update, then requesting a redraw.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class SeekBarRadiusAnimatorListener(
    private val seekBar: NearSeekBar
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // A missing name or a non-Float value here makes the cast throw during the animation.
        seekBar.progressAnimValue = animation.getAnimatedValue("progress") as Float
        seekBar.thumbAnimRadius = animation.getAnimatedValue("radius") as Float
        seekBar.thumbOutAnimRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.scaleFactor = animation.getAnimatedValue("factor") as Float
        seekBar.invalidate()
    }

}
