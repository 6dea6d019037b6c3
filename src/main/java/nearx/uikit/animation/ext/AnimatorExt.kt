package nearx.uikit.animation.ext

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

/**
 * An animator of the float property [propertyName] of this view over [values], with the given
 * curve and duration. [name] only labels the animation at the call site.
 */
@Suppress("UNUSED_PARAMETER")
fun <T : View> T.createAnimator(
    propertyName: String,
    values: FloatArray,
    name: String,
    interpolator: TimeInterpolator,
    duration: Long
): ObjectAnimator {
    val animator = ObjectAnimator.ofFloat(this, propertyName, *values)
    animator.interpolator = interpolator
    animator.duration = duration
    return animator
}
