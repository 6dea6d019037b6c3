/*
 * Feeds each frame of a float-valued animator into the auto-complete view's popup helper as a
 * progress value, so the popup follows the animation.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;

class AutoCompleteUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NearAutoCompleteTextView textView;

    AutoCompleteUpdateListener(final NearAutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce float values, otherwise this cast throws.
        float progress = (float) animation.getAnimatedValue();
        textView.popupHelper.setProgress(progress);
    }
}
