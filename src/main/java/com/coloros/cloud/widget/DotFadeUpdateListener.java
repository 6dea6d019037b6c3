/*
 * Copies each animation frame's value into the dot's animatedValue field. The animator must
 * produce Float values, or the cast throws.
 */
package com.coloros.cloud.widget;

import android.animation.ValueAnimator;

class DotFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  final ColorRedLoadingView.RedLoadingDot dot;

  DotFadeUpdateListener(ColorRedLoadingView.RedLoadingDot dot) {
    super();
    this.dot = dot;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    this.dot.animatedValue = (Float) valueAnimator.getAnimatedValue();
  }
}
