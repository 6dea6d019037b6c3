/*
 * Copies each animated float from a ValueAnimator into the alpha field of the HintLabelDrawer it
 * was built with; it does not invalidate the view, so a redraw must come from elsewhere.
 */
package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

class HintAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final HintLabelDrawer hintLabel;

    HintAlphaListener(HintLabelDrawer hintLabel) {
        this.hintLabel = hintLabel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.hintLabel.alpha = (Float) animation.getAnimatedValue();
    }
}
