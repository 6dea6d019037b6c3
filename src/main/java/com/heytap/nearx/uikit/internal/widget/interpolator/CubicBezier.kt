package com.heytap.nearx.uikit.internal.widget.interpolator

/**
 * Cubic Bezier curve from (0, 0) to (1, 1) with the control points (x1, y1) and (x2, y2).
 */
class CubicBezier(x1: Double, y1: Double, x2: Double, y2: Double) {

    /**
     * Polynomial coefficients chosen so that x(0) = 0 and x(1) = 1. For example, x1 = 0.25 and x2
     * = 0.75 give linearX 0.75, quadraticX 0.75 and cubicX -0.5, which sum to 1.
     */
    private val linearX = 3 * x1
    private val quadraticX = 3 * (x2 - x1) - linearX
    private val cubicX = 1 - linearX - quadraticX

    private val linearY = 3 * y1
    private val quadraticY = 3 * (y2 - y1) - linearY
    private val cubicY = 1 - linearY - quadraticY

    fun sampleX(x: Double): Double {
        return ((cubicX * x + quadraticX) * x + linearX) * x
    }

    private fun sampleCurveDerivativeX(x: Double): Double {
        return (3 * cubicX * x + 2 * quadraticX) * x + linearX
    }

    private fun sampleY(y: Double): Double {
        return ((cubicY * y + quadraticY) * y + linearY) * y
    }

    /**
     * Finds t with x(t) = x, then returns y(t). Newton's method runs for up to 8 steps and stops
     * early on a near-flat slope. Bisection over [0, 1] follows.
     */
    fun solveCurveY(x: Double, epsilon: Double): Double {

        // Preset the initial guess value to find the root of the equation
        var t0: Double
        var t1: Double
        var t2 = x
        var x2: Double

        // Newton Raphson iteration first
        for (i in 0..7) {
            x2 = sampleX(t2) - x
            if (Math.abs(x2) < epsilon) {
                return sampleY(t2)
            }
            val d2 = sampleCurveDerivativeX(t2)
            // Derivative too small, fall back to bisection
            if (Math.abs(d2) < 1e-6) {
                break
            }
            t2 -= x2 / d2
        }

        t0 = 0.0
        t1 = 1.0
        t2 = x
        // Bisection only covers [0, 1], so inputs outside it that Newton's method did not resolve
        // return the y of the nearer end.
        if (t2 < t0) {
            return sampleY(t0)
        }
        if (t2 > t1) {
            return sampleY(t1)
        }
        // Bisection
        while (t0 < t1) {
            x2 = sampleX(t2)
            if (Math.abs(x2 - x) < epsilon) {
                return sampleY(t2)
            }
            if (x > x2) {
                t0 = t2
            } else {
                t1 = t2
            }
            t2 = (t1 - t0) * 0.5 + t0
        }

        return sampleY(t2)
    }
}
