/*
 * On each frame, writes the animator's progress, radius, factor and outRadius values into a
 * NearSeekBar's animation fields and invalidates it.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class SeekBarAnimatorListener(
    private val seekBar: NearSeekBar
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // All four names must be animated as Float properties, or the casts throw.
        seekBar.progressAnimValue = animation.getAnimatedValue("progress") as Float
        seekBar.thumbAnimRadius = animation.getAnimatedValue("radius") as Float

        seekBar.scaleFactor = animation.getAnimatedValue("factor") as Float
        seekBar.thumbOutAnimRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.invalidate()
    }
}
