/*
 * Animator listener for an AnimatedSearchView that runs the host's clearRunnable as soon as an
 * animation starts; its end callback adds nothing to the base adapter.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class StartRunListener internal constructor(host: AnimatedSearchView) : AnimatorListenerAdapter() {
    private val host: AnimatedSearchView

    init {
        this.host = host
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        host.clearRunnable.run()
    }
}
