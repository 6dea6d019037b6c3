/*
 * Animator listener that hands lifecycle events to runnables held by the owning ThemeSearchView.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class RunnableAnimatorListener(private val owner: ThemeSearchView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // At the end, the owner's focus runnable runs; at the start, its animation-start runnable.
        owner.focusRunnable.run()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        owner.animStartRunnable.run()
    }
}
