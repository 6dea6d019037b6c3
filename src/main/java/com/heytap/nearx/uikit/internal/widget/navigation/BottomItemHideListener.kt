/*
 * Hides the item view's animated view once a view animation finishes; the start and repeat
 * callbacks do nothing.
 */
package com.heytap.nearx.uikit.internal.widget.navigation

import android.view.View
import android.view.animation.Animation

class BottomItemHideListener(private val itemView: BottomNavigationItemView) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {

    }

    override fun onAnimationEnd(animation: Animation) {
        itemView.animatedView.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation) {

    }
}
