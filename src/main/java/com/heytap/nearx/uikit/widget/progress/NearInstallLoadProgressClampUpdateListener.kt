/*
 * Copies each frame of a ValueAnimator into a NearInstallLoadProgress view through its static
 * setters, then invalidates the view so it redraws. The animator must hold property holders named
 * exactly as read here, and the narrowing path puts a floor under tiny sizes before rounding them
 * to whole pixels.
 */
package com.heytap.nearx.uikit.widget.progress

import android.animation.ValueAnimator

class NearInstallLoadProgressClampUpdateListener(@JvmField val type: Int, @JvmField val target: Any) : ValueAnimator.AnimatorUpdateListener {


    // type 0 drives the narrowing animation, type 1 the circle animation
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (type != 0) {
            if (type != 1) {
                throw NullPointerException()
            }

            NearInstallLoadProgress.setCircleRadius(target as NearInstallLoadProgress, animation.getAnimatedValue("circleRadiusHolder") as Float)
            NearInstallLoadProgress.setBrightness(target as NearInstallLoadProgress, animation.getAnimatedValue("circleBrightnessHolder") as Float)
            (target as NearInstallLoadProgress).invalidate()

            return
        }

        NearInstallLoadProgress.setBrightness(target as NearInstallLoadProgress, animation.getAnimatedValue("brightnessHolder") as Float)
        var narrowHolderX = animation.getAnimatedValue("narrowHolderX") as Float
        var narrowHolderY = animation.getAnimatedValue("narrowHolderY") as Float
        val value = animation.getAnimatedValue("narrowHolderFont") as Float
        // keep the narrowed size from shrinking below half a percent of the view
        if (narrowHolderX < target.measuredWidth * 0.005f && narrowHolderY < target.measuredHeight * 0.005f) {
            narrowHolderX = target.measuredWidth * 0.005f
            narrowHolderY = target.measuredHeight * 0.005f
        }

        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel, so 2.6
        // becomes 3.
        NearInstallLoadProgress.setNarrowX(target as NearInstallLoadProgress, (narrowHolderX + 0.5).toInt())
        NearInstallLoadProgress.setNarrowY(target as NearInstallLoadProgress, (narrowHolderY + 0.5).toInt())
        NearInstallLoadProgress.setNarrowFontScale(target as NearInstallLoadProgress, value)
        (target as NearInstallLoadProgress).invalidate()
    }

}
