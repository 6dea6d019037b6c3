/*
 * Feeds animated values into the drawer's progress while animationEnabled holds and invalidates
 * the EditText on every frame either way, so a redraw still happens when progress is frozen.
 */
package com.heytap.nearx.uikit.edithint;

import android.animation.ValueAnimator;

class HintProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final HintLabelDrawer hintLabel;

    HintProgressListener(HintLabelDrawer hintLabel) {
        this.hintLabel = hintLabel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (this.hintLabel.animationEnabled) {
            this.hintLabel.progress = (Float) animation.getAnimatedValue();
        }

        hintLabel.editText.invalidate();
    }
}
