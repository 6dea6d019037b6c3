/*
 * Makes a DefaultSearchView's search icon VISIBLE when the attached animation ends. The other
 * animator callbacks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class SecondaryIconShowListener(private val owner: DefaultSearchView) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.searchIcon.visibility = View.VISIBLE
    }
}
