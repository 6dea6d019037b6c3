package com.heytap.nearx.uikit.internal.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Calls the expand animation's onFinish once its height animation ends.
 */
class ExpandAnimatorListener extends AnimatorListenerAdapter {
    final ExpandAnimator animator;

    ExpandAnimatorListener(ExpandAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.onFinish();
    }
}
