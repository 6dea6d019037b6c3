/*
 * Animator listener that ThemedSearchView.setHintColor(0) attaches to the cancel button's
 * fade-out: it runs the owner's clearRunnable when the fade starts, then at the end hides the
 * cancel button and divider and runs animEndRunnable.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class CancelHideAnimatorListener(private val owner: ThemedSearchView) :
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
