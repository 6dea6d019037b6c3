/*
 * Animation listener that finishes a dismissal by calling finishDismiss when the animation ends.
 */
package com.heytap.nearx.uikit.widget

import android.view.animation.Animation

internal class PopupDismissListener(private val popup: NearListPopupWindow) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {
        popup.finishDismiss()
    }

    override fun onAnimationRepeat(animation: Animation) {

    }

}
