/*
 * Makes ThemedSearchView's search icon VISIBLE when the attached animation ends. setHintColor(0)
 * attaches it to the icon's fade-in.
 */
package com.heytap.nearx.uikit.internal.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

internal class SearchIconShowListener(private val owner: ThemedSearchView) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        owner.searchIcon.visibility = View.VISIBLE
    }
}
