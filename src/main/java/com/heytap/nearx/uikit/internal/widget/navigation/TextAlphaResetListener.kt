/*
 * Sets the item's label back to fully opaque when a property animation ends, undoing any alpha
 * change the animation made. The other callbacks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.animation.Animator

class TextAlphaResetListener(private val itemView: BottomNavigationItemView) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        itemView.textView.alpha = 1f
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
