/*
 * Resets the progress view's animation state when an animation ends, but only if resetOnEnd was
 * true at construction. Otherwise the end event is ignored.
 */
package com.heytap.nearx.uikit.widget.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ProgressAnimationEndListener
(private val progress: NearInstallLoadProgress, private val resetOnEnd: Boolean) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        if (this.resetOnEnd) {
            NearInstallLoadProgress.resetAnimationState(progress)
        }
    }
}
