package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

/**
 * Grows the focused underline: the animated int is the end of the line in px.
 */
class FocusAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final HintAnimHelper helper;

    FocusAnimatorUpdater(HintAnimHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        helper.lineEnd = (Integer) animation.getAnimatedValue();
        helper.editText.invalidate();
    }
}
