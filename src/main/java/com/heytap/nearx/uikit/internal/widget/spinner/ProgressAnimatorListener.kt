package com.heytap.nearx.uikit.internal.widget.spinner

import android.animation.Animator

// Updates the ring state at the end of each animation cycle
internal class ProgressAnimatorListener(
    private val drawable: MaterialProgressDrawable, private val ring: MaterialProgressDrawable.RingRenderer
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {
        // Every start resets the count, including the restart after a restarting cycle.
        MaterialProgressDrawable.setRotationCount(drawable, 0f)
    }

    override fun onAnimationEnd(animator: Animator) {
        // Do nothing.
    }

    override fun onAnimationCancel(animator: Animator) {
        // Do nothing.
    }

    override fun onAnimationRepeat(animator: Animator) {
        // Apply the exact end state, then store it as the base for the next cycle.
        MaterialProgressDrawable.applyTransformation(drawable, 1f, ring, true /* lastFrame */)
        ring.storeStartValues()
        if (MaterialProgressDrawable.isRestarting(drawable)) {
            // Continue with full-length cycles
            MaterialProgressDrawable.setRestarting(drawable, false)
            // Cancel and restart so the full 1332 ms duration applies. onAnimationCancel does
            // nothing here.
            animator.cancel()
            animator.duration = 1332
            animator.start()
        } else {
            // Count the completed cycle
            MaterialProgressDrawable.setRotationCount(drawable, MaterialProgressDrawable.getRotationCount(drawable) + 1f)
        }
    }
}
