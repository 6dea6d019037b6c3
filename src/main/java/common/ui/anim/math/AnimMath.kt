package common.ui.anim.math

/**
 * Interpolation used by the kit's progress animations.
 */
object AnimMath {

    /**
     * The value at [fraction] of the way that covers the distance from [start] to [end], counted
     * from [from] (callers pass their current start value).
     */
    @JvmStatic
    fun interpolate(end: Float, start: Float, fraction: Float, from: Float): Float {
        return from + (end - start) * fraction
    }
}
