/*
 * Copies each frame of a ValueAnimator into a NearInstallLoadProgress view and invalidates the
 * view so it redraws. The type given to the constructor picks which named holders are read. One
 * set is circle radius, brightness and both alphas. The other is brightness, narrow size and font
 * scale.
 */
package com.heytap.nearx.uikit.widget.progress

import android.animation.ValueAnimator

class NearInstallLoadProgressUpdateListener(@JvmField val type: Int, @JvmField val target: Any) : ValueAnimator.AnimatorUpdateListener {

    // type 0 drives the narrowing animation, type 1 the circle animation
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (type != 0) {
            if (type != 1) {
                throw NullPointerException()
            }

            val nearInstallLoadProgress = target as NearInstallLoadProgress

            NearInstallLoadProgress.setCircleRadius(nearInstallLoadProgress, animation.getAnimatedValue("circleRadiusHolder") as Float)
            NearInstallLoadProgress.setBrightness(nearInstallLoadProgress, animation.getAnimatedValue("circleBrightnessHolder") as Float)
            // The alpha holders are read as Int, so the animator must animate them with integer
            // values. A float value fails this cast.
            NearInstallLoadProgress.setCircleInAlpha(nearInstallLoadProgress, animation.getAnimatedValue("circleInAlphaHolder") as Int)
            NearInstallLoadProgress.setCircleOutAlpha(nearInstallLoadProgress, animation.getAnimatedValue("circleOutAlphaHolder") as Int)
            nearInstallLoadProgress.invalidate()

            return
        }

        NearInstallLoadProgress.setBrightness(target as NearInstallLoadProgress, animation.getAnimatedValue("brightnessHolder") as Float)
        val narrowHolderX = animation.getAnimatedValue("narrowHolderX") as Float
        val narrowHolderY = animation.getAnimatedValue("narrowHolderY") as Float
        NearInstallLoadProgress.setNarrowFontScale(target as NearInstallLoadProgress, animation.getAnimatedValue("narrowHolderFont") as Float)
        // Rounding happens without any lower bound, so a size that animates to 0.4 ends as 0
        // pixels.
        NearInstallLoadProgress.setNarrowX(target as NearInstallLoadProgress, (narrowHolderX + 0.5).toInt())
        NearInstallLoadProgress.setNarrowY(target as NearInstallLoadProgress, (narrowHolderY + 0.5).toInt())
        (target as NearInstallLoadProgress).invalidate()
    }
}
