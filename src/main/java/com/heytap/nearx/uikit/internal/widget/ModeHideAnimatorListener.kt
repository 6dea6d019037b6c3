/*
 * Same sequence as the cancel-hide listener, but for a DefaultSearchView: at start it runs
 * clearRunnable, and at end it hides the cancel button and divider, then runs animEndRunnable.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ModeHideAnimatorListener(private val owner: DefaultSearchView) :
    AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        owner.clearRunnable.run()
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.cancelButton.visibility = View.GONE
        owner.mCancelDivider.visibility = View.GONE
        owner.animEndRunnable.run()
    }
}
