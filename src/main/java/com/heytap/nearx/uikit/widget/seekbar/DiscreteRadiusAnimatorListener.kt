/*
 * Each frame, maps the animator's progress, radius, outRadius and factor values onto the discrete
 * seek bar's thumb radii and track scale, then invalidates so the thumb redraws.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class DiscreteRadiusAnimatorListener(
    private val seekBar: NearDiscreteSeekBar
) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // progress and radius must be animated as Int values, while outRadius and factor must be
        // Float.
        seekBar.progressThumbRadius = animation.getAnimatedValue("progress") as Int
        seekBar.thumbMinRadius = animation.getAnimatedValue("radius") as Int
        seekBar.thumbCurrentRadius = animation.getAnimatedValue("outRadius") as Float

        seekBar.trackScale = animation.getAnimatedValue("factor") as Float
        seekBar.invalidate()
    }

}
