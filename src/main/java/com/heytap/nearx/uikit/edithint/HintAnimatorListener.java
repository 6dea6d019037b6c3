/*
 * Start and end listener for a HintLabelDrawer animation: on start it moves the cursor to the end
 * of the text and, if textHeight is still zero or less, takes the EditText's height; on end it
 * calls updateLabelState(true, true, true) and then resetLabelState(true). Cancel and repeat are
 * ignored.
 */
package com.heytap.nearx.uikit.edithint;

import android.animation.Animator;

class HintAnimatorListener implements Animator.AnimatorListener {
    final HintLabelDrawer hintLabel;

    HintAnimatorListener(HintLabelDrawer hintLabel) {
        this.hintLabel = hintLabel;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        this.hintLabel.editText.setSelection(this.hintLabel.editText.length());
        if ((double) hintLabel.textHeight <= 0.0D) {
            hintLabel.textHeight = (float) this.hintLabel.editText.getHeight();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.hintLabel.updateLabelState(true, true, true);
        this.hintLabel.resetLabelState(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
