package com.heytap.nearx.uikit.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * Integer interpolation and the curve the tab indicator and tab scroll animate with.
 */
object IntEvaluatorUtils {

    /** Value between start and end at the fraction, rounded to the nearest integer. */
    fun evaluate(start: Int, end: Int, fraction: Float): Int {
        return start + Math.round((end - start) * fraction)
    }

    /** An ease-in-out curve. */
    @JvmStatic
    fun getInterpolator(): Interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)
}
