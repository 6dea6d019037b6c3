/*
 * Animator listener that passes each animated float to the behavior's materialShapeDrawable as its
 * interpolation, skipping updates while that drawable is null. The animator must produce Float
 * values, or the cast fails.
 */
package com.heytap.nearx.uikit.widget.panel;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

class ShapeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final NearBottomSheetBehavior behavior;

    ShapeAnimatorUpdateListener(NearBottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
        float floatValue = (Float) valueAnimator.getAnimatedValue();
        if (this.behavior.materialShapeDrawable != null) {
            this.behavior.materialShapeDrawable.setInterpolation(floatValue);
        }
    }
}
