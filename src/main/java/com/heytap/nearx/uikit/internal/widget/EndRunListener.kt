/*
 * Animator listener that runs the host AnimatedSearchView's animEndRunnable when an animation
 * ends, after the base adapter's own end handling.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class EndRunListener internal constructor(host: AnimatedSearchView) :
    AnimatorListenerAdapter() {
    private val host: AnimatedSearchView = host

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.animEndRunnable.run()
    }
}
