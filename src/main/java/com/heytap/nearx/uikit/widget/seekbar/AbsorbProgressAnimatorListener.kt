/*
 * Each animation frame, copies the animator's progress, radius, outRadius and factor values into
 * the absorb fields of a NearAbsorbSeekBar, then invalidates it so the next draw uses them.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */

internal class AbsorbProgressAnimatorListener(private val seekBar: NearAbsorbSeekBar) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Each cast needs a Float property under this exact name; a missing name or another type
        // throws.
        seekBar.mAbsorbProgressValue = animation.getAnimatedValue("progress") as Float
        seekBar.mAbsorbRadius = animation.getAnimatedValue("radius") as Float
        seekBar.mAbsorbOutRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.mAbsorbFactor = animation.getAnimatedValue("factor") as Float
        seekBar.invalidate()
    }

}
