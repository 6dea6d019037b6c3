/*
 * Each animation frame scrolls the expand animator's content view horizontally to the current
 * animated value, keeping vertical scroll at 0.
 */
package com.heytap.nearx.uikit.internal.widget.anim;

import android.animation.ValueAnimator;

class ScrollUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandAnimator animator;

    ScrollUpdateListener(ExpandAnimator animator) {
        this.animator = animator;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.animator.contentView.scrollTo(((Integer) animation.getAnimatedValue()).intValue(), 0);
    }
}
