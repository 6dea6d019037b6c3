/*
 * Sets a ThemedSearchView's hint text to GONE when the animation this listener is attached to
 * ends.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HideOnAnimationEndListener(private val host: ThemedSearchView) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.hintTextView.visibility = View.GONE
    }
}
