/*
 * Animator listener for an AnimatedSearchView. It runs the host's animStartRunnable as the
 * animation starts. When the animation ends, it makes the search icon INVISIBLE, which keeps the
 * icon's layout space.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class InvisibleOnEndListener internal constructor(host: AnimatedSearchView) :
    AnimatorListenerAdapter() {
    private val host: AnimatedSearchView = host

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.searchIcon.visibility = View.INVISIBLE
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        host.animStartRunnable.run()
    }
}
