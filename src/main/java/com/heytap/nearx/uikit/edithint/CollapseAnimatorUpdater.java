package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

/**
 * Moves the hint between expanded (0) and collapsed (1) with the animated fraction.
 */
class CollapseAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HintAnimHelper helper;

    CollapseAnimatorUpdater(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        helper.hintHelper.setExpansionFraction((Float) animation.getAnimatedValue());
    }
}
