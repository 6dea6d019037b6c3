/*
 * Animator listener that removes the owner's hint text from the layout once the animation ends.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ViewHideAnimatorListener(private val owner: ThemeSearchView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // GONE rather than INVISIBLE, so the hint no longer takes up layout space.
        owner.hintTextView.visibility = View.GONE
    }
}
