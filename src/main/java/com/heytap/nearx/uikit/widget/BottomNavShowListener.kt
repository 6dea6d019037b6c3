/*
 * Animator listener used to show the bottom navigation view. At animation end it passes the view
 * to onShowAnimatorEnd, and its other callbacks do nothing.
 */
package com.heytap.nearx.uikit.widget

import android.animation.Animator

class BottomNavShowListener(private val bottomNavigationView: NearBottomNavigationView) :
    Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            onShowAnimatorEnd(bottomNavigationView)
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }
