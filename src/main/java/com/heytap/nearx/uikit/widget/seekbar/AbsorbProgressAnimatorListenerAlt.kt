/*
 * Drives a NearAbsorbSeekBar's absorb animation by writing four named animated values into its
 * fields on each update and requesting a redraw.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */

internal class AbsorbProgressAnimatorListenerAlt(private val seekBar: NearAbsorbSeekBar) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // If the animator was built without one of these named Float properties, the cast throws
        // instead of skipping the frame.
        seekBar.mAbsorbProgressValue = animation.getAnimatedValue("progress") as Float
        seekBar.mAbsorbRadius = animation.getAnimatedValue("radius") as Float
        seekBar.mAbsorbOutRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.mAbsorbFactor = animation.getAnimatedValue("factor") as Float
        seekBar.invalidate()
    }

}
