/*
 * Animator listener used to hide the bottom navigation view. Only the end callback acts, setting
 * the view to GONE so it stops taking layout space.
 */
package com.heytap.nearx.uikit.widget

import android.animation.Animator
import android.view.View

class BottomNavHideListener(private val bottomNavigationView: NearBottomNavigationView) :
    Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            bottomNavigationView.visibility = View.GONE
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }
