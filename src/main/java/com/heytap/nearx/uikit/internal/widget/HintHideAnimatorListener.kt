/*
 * Sets a DefaultSearchView's hint text view to GONE once the attached animation ends. The start,
 * cancel and repeat callbacks stay as the adapter's no-ops.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class HintHideAnimatorListener(private val owner: DefaultSearchView) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.hintTextView.visibility = View.GONE
    }
}
