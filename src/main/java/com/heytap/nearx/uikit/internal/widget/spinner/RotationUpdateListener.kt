/*
 * On each animator update, advances a RotatingRingDrawable's rotation by 6 degrees, wrapping at
 * 360, then invalidates it so it redraws.
 */
package com.heytap.nearx.uikit.internal.widget.spinner

import android.animation.ValueAnimator

class RotationUpdateListener internal constructor(
        private val drawable: RotatingRingDrawable
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        RotatingRingDrawable.setRotation(
                drawable,
                (RotatingRingDrawable.getRotation(drawable) + 6) % 360
        )
        drawable.invalidateSelf()
    }
}
