package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class SeekBarAnimatorListener(
    private val seekBar: NearSeekBar
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // All four holders are read as Float; unlike the discrete listeners, an Int holder here
        // fails the cast.
        seekBar.mProgressAnimValue = animation.getAnimatedValue("progress") as Float
        seekBar.mThumbAnimRadius = animation.getAnimatedValue("radius") as Float

        seekBar.mScaleFactor = animation.getAnimatedValue("factor") as Float
        seekBar.mThumbOutAnimRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.invalidate()
    }
}
