/*
 * Listener for the cancel button's fade-in in ThemedSearchView.setHintColor(1): it runs the
 * owner's animStartRunnable when the fade starts and focusRunnable once it ends.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class CancelShowAnimatorListener(private val owner: ThemedSearchView) :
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
