/*
 * Copies each animation frame's integer value into the view's animatedHeight field and invalidates
 * the view so it redraws at that height.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;

class AutoCompleteHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NearAutoCompleteTextView view;

    AutoCompleteHeightUpdateListener(NearAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only an int-valued animator works here, because the animated value is cast to Integer.
        view.animatedHeight = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
