/*
 * Animator listener that makes the owner's search icon visible once the animation ends.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class ViewShowAnimatorListener(private val owner: ThemeSearchView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // The icon appears only after the animation ends, not while it runs.
        owner.searchIcon.visibility = View.VISIBLE
    }
}
