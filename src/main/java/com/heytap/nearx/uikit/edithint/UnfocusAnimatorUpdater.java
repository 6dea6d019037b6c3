package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

/**
 * Fades the focused underline out: the animated int is its alpha, 255 to 0.
 */
class UnfocusAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HintAnimHelper helper;

    UnfocusAnimatorUpdater(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        helper.lineAlpha = (Integer) animation.getAnimatedValue();
        helper.editText.invalidate();
    }
}
