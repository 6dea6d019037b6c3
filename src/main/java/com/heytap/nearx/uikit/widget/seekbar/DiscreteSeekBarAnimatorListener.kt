/*
 * Animates the discrete seek bar's thumb radii, track scale and, when supplied, thumb position,
 * invalidating on every frame. On the last frame it settles which index the thumb rests on and
 * ends the drag.
 */
package com.heytap.nearx.uikit.widget.seekbar

import android.animation.ValueAnimator

/**
 * @see android.animation.ValueAnimator.AnimatorUpdateListener
 */
internal class DiscreteSeekBarAnimatorListener(
    private val seekBar: NearDiscreteSeekBar
) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        seekBar.progressThumbRadius = animation.getAnimatedValue("progress") as Int
        seekBar.thumbMinRadius = animation.getAnimatedValue("radius") as Int
        seekBar.thumbCurrentRadius = animation.getAnimatedValue("outRadius") as Float
        seekBar.trackScale = animation.getAnimatedValue("factor") as Float

        (animation.getAnimatedValue("thumbX") as Float?)?.let {
            // thumbX is optional: without that property the cast yields null and the thumb stays
            // where it is.
            seekBar.thumbX = it
        }

        seekBar.invalidate()
        // Only the exact final frame reaches this block. If the resting index changed, the seek
        // callback and haptic tick fire once before dragging stops.
        if (animation.animatedFraction == 1f) {
            seekBar.run {
                // 小拖动停止
                val index = xToIndex(thumbX)
                if (currentThumbIndex != index) {
                    currentThumbIndex = index
                    onSeekStart()
                    hapticTick()
                }
                stopDragging()
            }
        }
    }

}
