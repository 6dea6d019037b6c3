package com.heytap.nearx.uikit.internal.widget.interpolator

import android.view.animation.Interpolator

/**
 * Interpolator that follows a cubic Bezier curve from (0, 0) to (1, 1) with the control points
 * (x1, y1) and (x2, y2).
 *
 *
 * When [clampOutput] is set, the output is pinned to 1 once it goes above 1.
 */
class BezierInterpolator(
        x1: Double, y1: Double, x2: Double, y2: Double, private val clampOutput: Boolean) : Interpolator {

    // The accuracy of this calculation
    private val epsilon = 6.25e-05

    // Whether the output is currently pinned to 1
    private var hasEnded = false

    // Output clamping
    private val maxValue = 1f
    /**
     * Inputs below lowerBound or above upperBound release the pin, so a run that begins near 0
     * starts unpinned.
     */
    private val upperBound = 0.9999f
    private val lowerBound = 0.0001f

    // Construct the curve equation of Bezier
    private val curve = CubicBezier(x1, y1, x2, y2)

    override fun getInterpolation(input: Float): Float {
        // Solve the curve for the given input
        var output = curve.solveCurveY(input.toDouble(), epsilon)
        // With clamping, output depends on earlier calls. Once it goes above 1 it stays 1 until
        // the input comes within 0.0001 of either end.
        if (clampOutput) {
            // Release the pin at either end of the input range
            if (input < lowerBound || input > upperBound) {
                hasEnded = false
            }

            // Pin the output once it goes above the maximum
            if (output > maxValue && !hasEnded) {
                hasEnded = true
                output = 1.0
            }

            // Keep the output pinned
            if (hasEnded) {
                output = 1.0
            }
        }

        return output.toFloat()
    }
}
