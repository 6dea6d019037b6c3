package com.heytap.nearx.uikit.internal.widget.slideselect

import android.view.animation.Animation

/**
 * Base of the slide-select show and hide listeners: they act on start and end; repeat does nothing.
 */
abstract class SlideAnimationListener : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation) {
    }
}
