/*
 * Writes each animated float into the drawer's offset field, but only while the drawer's
 * animationEnabled is set; otherwise offset keeps its last value.
 */
package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

class HintOffsetListener implements ValueAnimator.AnimatorUpdateListener {
    final HintLabelDrawer hintLabel;

    HintOffsetListener(HintLabelDrawer hintLabel) {
        this.hintLabel = hintLabel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (this.hintLabel.animationEnabled) {
            this.hintLabel.offset = (Float) animation.getAnimatedValue();
        }
    }
}
