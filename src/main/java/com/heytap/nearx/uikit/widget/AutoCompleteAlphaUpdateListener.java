/*
 * Copies each animation frame's integer value into the view's animatedAlpha field and invalidates
 * the view so the next draw uses it.
 */
package com.heytap.nearx.uikit.widget;

import android.animation.ValueAnimator;

class AutoCompleteAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NearAutoCompleteTextView view;

    AutoCompleteAlphaUpdateListener(NearAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires an int-valued animator, such as one built with ofInt; any other value
        // type throws ClassCastException here.
        view.animatedAlpha = (Integer) animation.getAnimatedValue();
        view.invalidate();
    }
}
