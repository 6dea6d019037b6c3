/*
 * Animation listener for a DefaultSearchView: it runs the owner's animStartRunnable when the
 * animation starts and focusRunnable once it has ended.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class ModeShowAnimatorListener(private val owner: DefaultSearchView) :
    AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        owner.animStartRunnable.run()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.focusRunnable.run()

    }
}
