/*
 * Feeds each frame's value to the behavior's materialShapeDrawable as its interpolation and skips
 * frames while that drawable is null; the animator must animate floats, since getAnimatedValue is
 * cast to Float.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

class GuideShapeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NearGuideBehavior behavior;
    GuideShapeUpdateListener(NearGuideBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animator) {
        float currentValue = ((Float)animator.getAnimatedValue()).floatValue();
        if(this.behavior.materialShapeDrawable != null) {
            this.behavior.materialShapeDrawable.setInterpolation(currentValue);
        }
    }
}
