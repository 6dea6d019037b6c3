/*
 * Animator listener for an AnimatedSearchView. When the animation ends, it takes the hint text out
 * of layout with GONE and then runs the host's focusRunnable. Its start callback adds nothing to
 * the base adapter.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class GoneOnEndListener internal constructor(host: AnimatedSearchView) :
    AnimatorListenerAdapter() {
    private val host: AnimatedSearchView = host

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.hintTextView.visibility = View.GONE
        host.focusRunnable.run()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)

    }
}
