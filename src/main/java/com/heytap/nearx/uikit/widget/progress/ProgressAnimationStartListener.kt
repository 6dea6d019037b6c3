/*
 * Resets the progress view's animation state as soon as an animation starts, so each run begins
 * from a cleared state.
 */
package com.heytap.nearx.uikit.widget.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ProgressAnimationStartListener(private val progress: NearInstallLoadProgress) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        NearInstallLoadProgress.resetAnimationState(progress)
    }
}
