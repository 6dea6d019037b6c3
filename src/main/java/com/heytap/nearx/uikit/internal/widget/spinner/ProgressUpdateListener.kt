package com.heytap.nearx.uikit.internal.widget.spinner

import android.animation.ValueAnimator

/**
 * Applies each animation frame to the ring and redraws the drawable.
 */
internal class ProgressUpdateListener(
	private val drawable: MaterialProgressDrawable,
	private val ring: MaterialProgressDrawable.RingRenderer
) : ValueAnimator.AnimatorUpdateListener {

	override fun onAnimationUpdate(animation: ValueAnimator) {
		// The value is the linear 0..1 fraction. lastFrame is false so that time 1 is left to
		// onAnimationRepeat.
		val interpolatedTime = animation.animatedValue as Float
		MaterialProgressDrawable.applyTransformation(drawable, interpolatedTime, ring, false)
		drawable.invalidateSelf()
	}
}
