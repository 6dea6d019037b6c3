/*
 * Animator listener that clears focus and the keyboard when a hide animation starts, and removes
 * the cancel controls when it ends.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ViewsHideAnimatorListener(private val owner: ThemeSearchView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The cancel button and its divider are removed from the layout before the end runnable
        // resets the IME flag and focus.
        owner.cancelButton.visibility = View.GONE
        owner.mCancelDivider.visibility = View.GONE
        owner.animEndRunnable.run()
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // Focus and the keyboard are dropped at the start, before the controls begin to vanish.
        owner.clearRunnable.run()
    }
}
